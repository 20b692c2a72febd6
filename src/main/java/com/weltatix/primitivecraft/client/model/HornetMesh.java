/*
 * Builds the hornet's part tree as a new MeshDefinition for a 64 by 64 sheet. Every part hangs
 * from the thorax part named body. The head and its two-segment antennae run along -z, and the
 * abdomen, its tip and the stinger run along +z. The prey box, four wing planes and six
 * two-segment legs attach directly to the thorax. Right-hand parts mirror the left ones with x and
 * the y and z rotations negated, and off-centre boxes mirrored, so a pose set on body carries the
 * whole insect.
 */
package com.weltatix.primitivecraft.client.model;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Hornet mesh: thorax with the head (two-part antennae), abdomen, tip and stinger, the clutched
 * prey, two pairs of flat wings and three pairs of two-part legs. Z- is forward.
 */
public final class HornetMesh {
    /**
     * The sheet the callers pass to LayerDefinition.create; every texOffs below keeps its box's
     * unwrapped UVs inside it.
     */
    public static final int TEXTURE_WIDTH = 64;
    /**
     * The top row packs edge to edge at 2(depth + width) texels per box: the abdomen at u 0 takes
     * 2(4.5 + 3.6) = 16.2, then the thorax runs 17 to 31, the head 31 to 41, the prey 41 to 51 and
     * the abdomen tip 51 to 58.
     */
    public static final int TEXTURE_HEIGHT = 64;

    /** HornetModel draws this at 0.7 scale and its baby layer at 0.35. */
    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Thorax pivot at y 18; HornetModel bobs it in flight and the wings and legs follow.
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create()
                        // thorax
                        .texOffs(17, 0).addBox(-1.5F, -1.5F, -2.0F, 3.0F, 3.0F, 4.0F),
                PartPose.offsetAndRotation(0.0F, 18.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        // The head pivots on the thorax's front face (thorax box z -2 to 2), and its box extends a
        // further 2 forward from there.
        PartDefinition head = body.addOrReplaceChild("head",
                CubeListBuilder.create().texOffs(31, 0).addBox(-1.5F, -1.5F, -2.0F, 3.0F, 3.0F, 2.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -2.0F, 0.0F, 0.0F, 0.0F));
        // The antenna base pitches -0.6 and the tip adds 0.15, leaving -0.45 at the tip relative
        // to the head. The ±0.3 yaw on the two bases splays them apart. Each tip pivots at z -2,
        // the far end of its base box.
        PartDefinition leftAntenna = head.addOrReplaceChild("left_antenna",
                CubeListBuilder.create().texOffs(46, 8).addBox(-0.15F, -0.15F, -2.0F, 0.3F, 0.3F, 2.0F),
                PartPose.offsetAndRotation(0.6F, -1.2F, -1.8F, -0.6F, -0.3F, 0.0F));
        leftAntenna.addOrReplaceChild("left_antenna_tip",
                CubeListBuilder.create().texOffs(34, 8).addBox(-0.15F, -0.15F, -2.5F, 0.3F, 0.3F, 2.5F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -2.0F, 0.15F, 0.0F, 0.0F));
        PartDefinition rightAntenna = head.addOrReplaceChild("right_antenna",
                CubeListBuilder.create().texOffs(51, 8).addBox(-0.15F, -0.15F, -2.0F, 0.3F, 0.3F, 2.0F),
                PartPose.offsetAndRotation(-0.6F, -1.2F, -1.8F, -0.6F, 0.3F, 0.0F));
        rightAntenna.addOrReplaceChild("right_antenna_tip",
                CubeListBuilder.create().texOffs(40, 8).addBox(-0.15F, -0.15F, -2.5F, 0.3F, 0.3F, 2.5F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -2.0F, 0.15F, 0.0F, 0.0F));
        // The abdomen pivots on the thorax's rear face at z 2. Its 0.2 pitch is inherited by the
        // tip and the stinger.
        PartDefinition abdomen = body.addOrReplaceChild("abdomen",
                CubeListBuilder.create().texOffs(0, 0).addBox(-1.8F, -1.6F, 0.0F, 3.6F, 3.4F, 4.5F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 2.0F, 0.2F, 0.0F, 0.0F));
        // The tip pivot at 4.3 sits 0.2 inside the 4.5-long abdomen box, and the stinger at 1.4
        // sits 0.1 inside the 1.5-long tip box. The joints overlap instead of leaving gaps.
        PartDefinition abdomenTip = abdomen.addOrReplaceChild("abdomen_tip",
                CubeListBuilder.create().texOffs(51, 0).addBox(-1.0F, -1.0F, 0.0F, 2.0F, 2.0F, 1.5F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 4.3F, 0.0F, 0.0F, 0.0F));
        abdomenTip.addOrReplaceChild("stinger",
                CubeListBuilder.create().texOffs(42, 11).addBox(-0.2F, -0.2F, 0.0F, 0.4F, 0.4F, 1.2F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 1.4F, 0.0F, 0.0F, 0.0F));
        // Prey: a caught insect clutched under the thorax; shown only while carrying.
        body.addOrReplaceChild("prey",
                CubeListBuilder.create().texOffs(41, 0).addBox(-1.0F, 0.0F, -1.5F, 2.0F, 2.0F, 3.0F),
                PartPose.offsetAndRotation(0.0F, 2.5F, -0.5F, 0.0F, 0.0F, 0.0F));
        // Wing boxes have zero height, so each one is a flat plane. They root at x ±1, inside the
        // thorax's ±1.5 sides, and level with its top face at y -1.5. The forewings sit at z -1
        // and take 2(2.5 + 6) = 17 texels each on row v 8, left from 0 to 17 and right from 17 to
        // 34.
        body.addOrReplaceChild("left_wing",
                CubeListBuilder.create().texOffs(0, 8).addBox(0.0F, 0.0F, -0.5F, 6.0F, 0.0F, 2.5F),
                PartPose.offsetAndRotation(1.0F, -1.5F, -1.0F, 0.0F, -0.3F, 0.1F));
        body.addOrReplaceChild("right_wing",
                CubeListBuilder.create().texOffs(17, 8).addBox(-6.0F, 0.0F, -0.5F, 6.0F, 0.0F, 2.5F),
                PartPose.offsetAndRotation(-1.0F, -1.5F, -1.0F, 0.0F, 0.3F, -0.1F));
        // The hindwings root 1.5 further back, at z 0.5, and are smaller (4.5 by 1.8). Each takes
        // 2(1.8 + 4.5) = 12.6 texels on row v 11, left from u 16 and right from u 29.
        body.addOrReplaceChild("left_hindwing",
                CubeListBuilder.create().texOffs(16, 11).addBox(0.0F, 0.0F, -0.5F, 4.5F, 0.0F, 1.8F),
                PartPose.offsetAndRotation(1.0F, -1.5F, 0.5F, 0.0F, -0.3F, 0.1F));
        body.addOrReplaceChild("right_hindwing",
                CubeListBuilder.create().texOffs(29, 11).addBox(-4.5F, 0.0F, -0.5F, 4.5F, 0.0F, 1.8F),
                PartPose.offsetAndRotation(-1.0F, -1.5F, 0.5F, 0.0F, 0.3F, -0.1F));
        // All six legs share one shape. A 0.5-thick upper segment is rooted at y 1.2, just inside
        // the thorax's underside at 1.5, and rolled -0.6 on the left and +0.6 on the right. The
        // shin rolls 0.9 the other way, so the net roll at the shin is 0.3 opposite to the upper
        // segment.
        PartDefinition leftFrontLeg = body.addOrReplaceChild("left_front_leg",
                CubeListBuilder.create().texOffs(56, 8).addBox(-0.25F, 0.0F, -0.25F, 0.5F, 2.5F, 0.5F),
                PartPose.offsetAndRotation(1.3F, 1.2F, -1.2F, 0.0F, 0.0F, -0.6F));
        // The shin pivots at 2.3, 0.2 inside the 2.5-long upper segment, so the knee has no gap.
        leftFrontLeg.addOrReplaceChild("left_front_shin",
                CubeListBuilder.create().texOffs(58, 8).addBox(-0.2F, 0.0F, -0.2F, 0.4F, 2.5F, 0.4F),
                PartPose.offsetAndRotation(0.0F, 2.3F, 0.0F, 0.0F, 0.0F, 0.9F));
        PartDefinition rightFrontLeg = body.addOrReplaceChild("right_front_leg",
                CubeListBuilder.create().texOffs(60, 8).addBox(-0.25F, 0.0F, -0.25F, 0.5F, 2.5F, 0.5F),
                PartPose.offsetAndRotation(-1.3F, 1.2F, -1.2F, 0.0F, 0.0F, 0.6F));
        rightFrontLeg.addOrReplaceChild("right_front_shin",
                CubeListBuilder.create().texOffs(62, 8).addBox(-0.2F, 0.0F, -0.2F, 0.4F, 2.5F, 0.4F),
                PartPose.offsetAndRotation(0.0F, 2.3F, 0.0F, 0.0F, 0.0F, -0.9F));
        // The three leg pairs differ only in z: front at -1.2, middle at 0 and hind at 1.2.
        PartDefinition leftMiddleLeg = body.addOrReplaceChild("left_middle_leg",
                CubeListBuilder.create().texOffs(0, 11).addBox(-0.25F, 0.0F, -0.25F, 0.5F, 2.5F, 0.5F),
                PartPose.offsetAndRotation(1.3F, 1.2F, 0.0F, 0.0F, 0.0F, -0.6F));
        leftMiddleLeg.addOrReplaceChild("left_middle_shin",
                CubeListBuilder.create().texOffs(2, 11).addBox(-0.2F, 0.0F, -0.2F, 0.4F, 2.5F, 0.4F),
                PartPose.offsetAndRotation(0.0F, 2.3F, 0.0F, 0.0F, 0.0F, 0.9F));
        PartDefinition rightMiddleLeg = body.addOrReplaceChild("right_middle_leg",
                CubeListBuilder.create().texOffs(4, 11).addBox(-0.25F, 0.0F, -0.25F, 0.5F, 2.5F, 0.5F),
                PartPose.offsetAndRotation(-1.3F, 1.2F, 0.0F, 0.0F, 0.0F, 0.6F));
        rightMiddleLeg.addOrReplaceChild("right_middle_shin",
                CubeListBuilder.create().texOffs(6, 11).addBox(-0.2F, 0.0F, -0.2F, 0.4F, 2.5F, 0.4F),
                PartPose.offsetAndRotation(0.0F, 2.3F, 0.0F, 0.0F, 0.0F, -0.9F));
        PartDefinition leftHindLeg = body.addOrReplaceChild("left_hind_leg",
                CubeListBuilder.create().texOffs(8, 11).addBox(-0.25F, 0.0F, -0.25F, 0.5F, 2.5F, 0.5F),
                PartPose.offsetAndRotation(1.3F, 1.2F, 1.2F, 0.0F, 0.0F, -0.6F));
        leftHindLeg.addOrReplaceChild("left_hind_shin",
                CubeListBuilder.create().texOffs(10, 11).addBox(-0.2F, 0.0F, -0.2F, 0.4F, 2.5F, 0.4F),
                PartPose.offsetAndRotation(0.0F, 2.3F, 0.0F, 0.0F, 0.0F, 0.9F));
        PartDefinition rightHindLeg = body.addOrReplaceChild("right_hind_leg",
                CubeListBuilder.create().texOffs(12, 11).addBox(-0.25F, 0.0F, -0.25F, 0.5F, 2.5F, 0.5F),
                PartPose.offsetAndRotation(-1.3F, 1.2F, 1.2F, 0.0F, 0.0F, 0.6F));
        rightHindLeg.addOrReplaceChild("right_hind_shin",
                CubeListBuilder.create().texOffs(14, 11).addBox(-0.2F, 0.0F, -0.2F, 0.4F, 2.5F, 0.4F),
                PartPose.offsetAndRotation(0.0F, 2.3F, 0.0F, 0.0F, 0.0F, -0.9F));

        return mesh;
    }

    private HornetMesh() {}
}
