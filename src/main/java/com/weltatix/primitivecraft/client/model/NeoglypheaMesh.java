/*
 * Builds the part tree for a lobster-like model, in which one body part at the root carries the
 * carapace box and every other part hangs from it. The abdomen and tail fan form one chain running
 * toward +z, and each long first leg and each antenna forms a chain running toward -z; in each
 * chain a child's offset lands on the far end of its parent's box. Eight walking legs hang in
 * upper and lower pairs under the carapace. create only builds and returns a new MeshDefinition,
 * and every rotation in it is the rest pose. The string names are the keys for these parts in the
 * resulting tree.
 */
package com.weltatix.primitivecraft.client.model;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Neoglyphea mesh: a glypheid lobster. The carapace carries the six-segment abdomen with its tail
 * fan, the long first legs (arm, forearm, dactyl), antennae with whips, antennules and the
 * NeoglypheaGait walking legs.
 */
public final class NeoglypheaMesh {
    /**
     * The sheet the callers pass to LayerDefinition.create; every texOffs below keeps its box's
     * unwrapped UVs inside it.
     */
    public static final int TEXTURE_WIDTH = 128;
    /**
     * Boxes are packed in rows, and a box unwraps to 2*(w+d) by d+h. For example, the 5 by 3.5 by
     * 6 carapace at (0, 0) covers u 0 to 22 and v 0 to 9.5, so the antenna whip can start at u 22
     * and the second row at v 10.
     */
    public static final int TEXTURE_HEIGHT = 64;

    /**
     * Each call builds a new tree. Offsets are relative to the parent's pivot, with y growing
     * downward, and rotations are in radians. addOrReplaceChild replaces any earlier child with
     * the same name, so every name must stay unique under its parent.
     */
    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Carapace pivot at the NeoglypheaGait rest (y 20).
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create()
                        // carapace
                        .texOffs(0, 0).addBox(-2.5F, -2.0F, -4.0F, 5.0F, 3.5F, 6.0F),
                PartPose.offsetAndRotation(0.0F, 20.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        // Abdomen: six segments chained back from the carapace, ending in the tail fan.
        PartDefinition seg1 = body.addOrReplaceChild("seg1",
                CubeListBuilder.create().texOffs(56, 0).addBox(-2.25F, -1.6F, 0.0F, 4.5F, 2.8F, 1.8F),
                PartPose.offsetAndRotation(0.0F, -0.2F, 1.8F, 0.0F, 0.0F, 0.0F));
        // Each segment sits 1.6 behind the last while its box is 1.8 deep, so neighbours overlap
        // by 0.2 and no gap opens when one is pitched. Seg1 overlaps the carapace's back face at z
        // 2.0 in the same way. Widths taper from 4.5 to 2.8, and rotating any segment carries
        // every later one with it.
        PartDefinition seg2 = seg1.addOrReplaceChild("seg2",
                CubeListBuilder.create().texOffs(69, 0).addBox(-2.1F, -1.6F, 0.0F, 4.2F, 2.8F, 1.8F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 1.6F, 0.0F, 0.0F, 0.0F));
        PartDefinition seg3 = seg2.addOrReplaceChild("seg3",
                CubeListBuilder.create().texOffs(81, 0).addBox(-2.0F, -1.6F, 0.0F, 4.0F, 2.8F, 1.8F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 1.6F, 0.0F, 0.0F, 0.0F));
        PartDefinition seg4 = seg3.addOrReplaceChild("seg4",
                CubeListBuilder.create().texOffs(93, 0).addBox(-1.8F, -1.6F, 0.0F, 3.6F, 2.8F, 1.8F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 1.6F, 0.0F, 0.0F, 0.0F));
        PartDefinition seg5 = seg4.addOrReplaceChild("seg5",
                CubeListBuilder.create().texOffs(104, 0).addBox(-1.6F, -1.6F, 0.0F, 3.2F, 2.8F, 1.8F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 1.6F, 0.0F, 0.0F, 0.0F));
        PartDefinition seg6 = seg5.addOrReplaceChild("seg6",
                CubeListBuilder.create().texOffs(114, 0).addBox(-1.4F, -1.6F, 0.0F, 2.8F, 2.8F, 1.8F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 1.6F, 0.0F, 0.0F, 0.0F));
        // The fan is a flat plate, 0.8 tall and 5 wide, so it spreads wider than the 2.8-wide seg6
        // it hangs from. It also overlaps that segment's end by 0.2.
        seg6.addOrReplaceChild("tail_fan",
                CubeListBuilder.create().texOffs(36, 10).addBox(-2.5F, -0.4F, 0.0F, 5.0F, 0.8F, 3.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 1.6F, 0.0F, 0.0F, 0.0F));
        // The pivot sits 0.5 inside the carapace's front face at z -4. A yRot of -0.35 turns the
        // arm's -z length outward, to about x +0.34 per unit forward.
        PartDefinition leftArm = body.addOrReplaceChild("left_arm",
                CubeListBuilder.create().texOffs(52, 10).addBox(-0.5F, -0.5F, -3.0F, 1.0F, 1.0F, 3.0F),
                PartPose.offsetAndRotation(1.8F, 0.8F, -3.5F, 0.0F, -0.35F, 0.0F));
        // Only yaw is used along this chain, so the angles simply add: the forearm is at -0.35 +
        // 0.2 = -0.15 and the dactyl at -0.05, which is almost straight ahead. Each child's z
        // offset (-3.0, then -3.5) equals its parent box's length.
        PartDefinition leftForearm = leftArm.addOrReplaceChild("left_forearm",
                CubeListBuilder.create().texOffs(0, 10).addBox(-0.6F, -0.6F, -3.5F, 1.2F, 1.2F, 3.5F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -3.0F, 0.0F, 0.2F, 0.0F));
        leftForearm.addOrReplaceChild("left_dactyl",
                CubeListBuilder.create().texOffs(122, 10).addBox(-0.3F, -0.3F, -2.0F, 0.6F, 0.6F, 2.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -3.5F, 0.0F, 0.1F, 0.0F));
        // This mirrors the left arm by negating the x offset and every yRot, which is enough
        // because no other rotation is used.
        PartDefinition rightArm = body.addOrReplaceChild("right_arm",
                CubeListBuilder.create().texOffs(60, 10).addBox(-0.5F, -0.5F, -3.0F, 1.0F, 1.0F, 3.0F),
                PartPose.offsetAndRotation(-1.8F, 0.8F, -3.5F, 0.0F, 0.35F, 0.0F));
        PartDefinition rightForearm = rightArm.addOrReplaceChild("right_forearm",
                CubeListBuilder.create().texOffs(10, 10).addBox(-0.6F, -0.6F, -3.5F, 1.2F, 1.2F, 3.5F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -3.0F, 0.0F, -0.2F, 0.0F));
        rightForearm.addOrReplaceChild("right_dactyl",
                CubeListBuilder.create().texOffs(0, 15).addBox(-0.3F, -0.3F, -2.0F, 0.6F, 0.6F, 2.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -3.5F, 0.0F, -0.1F, 0.0F));
        // The base sits on the carapace's front face. An xRot of -0.2 lifts the -z length upward
        // (y about -0.2 per unit), and a yRot of -0.3 spreads it outward. The whip below starts at
        // this box's tip, z -3.
        PartDefinition leftAntenna = body.addOrReplaceChild("left_antenna",
                CubeListBuilder.create().texOffs(68, 10).addBox(-0.3F, -0.3F, -3.0F, 0.6F, 0.6F, 3.0F),
                PartPose.offsetAndRotation(1.0F, -1.0F, -4.0F, -0.2F, -0.3F, 0.0F));
        // The whip's own small pitch and yaw undo part of the base's turn. Because it has both x
        // and y rotations, its angles do not simply add to the base's.
        leftAntenna.addOrReplaceChild("left_antenna_whip",
                CubeListBuilder.create().texOffs(22, 0).addBox(-0.15F, -0.15F, -8.0F, 0.3F, 0.3F, 8.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -3.0F, 0.1F, 0.2F, 0.0F));
        PartDefinition rightAntenna = body.addOrReplaceChild("right_antenna",
                CubeListBuilder.create().texOffs(76, 10).addBox(-0.3F, -0.3F, -3.0F, 0.6F, 0.6F, 3.0F),
                PartPose.offsetAndRotation(-1.0F, -1.0F, -4.0F, -0.2F, 0.3F, 0.0F));
        rightAntenna.addOrReplaceChild("right_antenna_whip",
                CubeListBuilder.create().texOffs(39, 0).addBox(-0.15F, -0.15F, -8.0F, 0.3F, 0.3F, 8.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -3.0F, 0.1F, -0.2F, 0.0F));
        // The antennules have no children. They sit 0.5 nearer the midline, 0.2 higher than the
        // antennae and at a steeper -0.3 pitch, so the two pairs separate.
        body.addOrReplaceChild("left_antennule",
                CubeListBuilder.create().texOffs(84, 10).addBox(-0.2F, -0.2F, -3.0F, 0.4F, 0.4F, 3.0F),
                PartPose.offsetAndRotation(0.5F, -1.2F, -4.0F, -0.3F, -0.15F, 0.0F));
        body.addOrReplaceChild("right_antennule",
                CubeListBuilder.create().texOffs(91, 10).addBox(-0.2F, -0.2F, -3.0F, 0.4F, 0.4F, 3.0F),
                PartPose.offsetAndRotation(-0.5F, -1.2F, -4.0F, -0.3F, 0.15F, 0.0F));
        // The pivots lie on the carapace underside (y 1.5) at its side edge. The upper box runs
        // from -0.3 to 3.0 along its own y, and its lower segment attaches at 3.0. For leg 1 these
        // angles point the upper along about (0.77, -0.53, -0.35), which is outward, up and
        // forward. Legs 1 and 4 differ only in the signs of x and y.
        PartDefinition leftLeg1Upper = body.addOrReplaceChild("left_leg_1_upper",
                CubeListBuilder.create().texOffs(98, 10).addBox(-0.3F, -0.3F, -0.3F, 0.6F, 3.3F, 0.6F),
                PartPose.offsetAndRotation(2.5F, 1.5F, -2.5F, -0.388F, -0.3595F, -2.0256F));
        // The knee's zRot acts in the upper's rotated frame, so it does not add to the upper's
        // -2.0256. Traced through, leg 1's lower points along about (0.17, 0.96, -0.23), mostly
        // down toward the ground.
        leftLeg1Upper.addOrReplaceChild("left_leg_1_lower",
                CubeListBuilder.create().texOffs(20, 10).addBox(-0.25F, -0.25F, -0.25F, 0.5F, 4.25F, 0.5F),
                PartPose.offsetAndRotation(0.0F, 3.0F, 0.0F, 0.0F, 0.0F, 1.864F));
        PartDefinition leftLeg2Upper = body.addOrReplaceChild("left_leg_2_upper",
                CubeListBuilder.create().texOffs(101, 10).addBox(-0.3F, -0.3F, -0.3F, 0.6F, 3.3F, 0.6F),
                PartPose.offsetAndRotation(2.8F, 1.5F, -1.0F, -0.1281F, -0.1508F, -2.1587F));
        leftLeg2Upper.addOrReplaceChild("left_leg_2_lower",
                CubeListBuilder.create().texOffs(22, 10).addBox(-0.25F, -0.25F, -0.25F, 0.5F, 4.25F, 0.5F),
                PartPose.offsetAndRotation(0.0F, 3.0F, 0.0F, 0.0F, 0.0F, 2.0212F));
        PartDefinition leftLeg3Upper = body.addOrReplaceChild("left_leg_3_upper",
                CubeListBuilder.create().texOffs(104, 10).addBox(-0.3F, -0.3F, -0.3F, 0.6F, 3.3F, 0.6F),
                PartPose.offsetAndRotation(2.8F, 1.5F, 0.5F, 0.1281F, 0.1508F, -2.1587F));
        leftLeg3Upper.addOrReplaceChild("left_leg_3_lower",
                CubeListBuilder.create().texOffs(24, 10).addBox(-0.25F, -0.25F, -0.25F, 0.5F, 4.25F, 0.5F),
                PartPose.offsetAndRotation(0.0F, 3.0F, 0.0F, 0.0F, 0.0F, 2.0212F));
        PartDefinition leftLeg4Upper = body.addOrReplaceChild("left_leg_4_upper",
                CubeListBuilder.create().texOffs(107, 10).addBox(-0.3F, -0.3F, -0.3F, 0.6F, 3.3F, 0.6F),
                PartPose.offsetAndRotation(2.5F, 1.5F, 2.0F, 0.388F, 0.3595F, -2.0256F));
        leftLeg4Upper.addOrReplaceChild("left_leg_4_lower",
                CubeListBuilder.create().texOffs(26, 10).addBox(-0.25F, -0.25F, -0.25F, 0.5F, 4.25F, 0.5F),
                PartPose.offsetAndRotation(0.0F, 3.0F, 0.0F, 0.0F, 0.0F, 1.864F));
        // The right uppers keep the left's yRot, but each xRot and zRot is pi minus the left's
        // value, reduced to the range -pi to pi. For example, pi + 2.0256 gives -1.116. With that,
        // the unchanged positive knee zRot gives an exact mirror: leg 1 points along (-0.77,
        // -0.53, -0.35) and its lower along (-0.17, 0.96, -0.23).
        PartDefinition rightLeg1Upper = body.addOrReplaceChild("right_leg_1_upper",
                CubeListBuilder.create().texOffs(110, 10).addBox(-0.3F, -0.3F, -0.3F, 0.6F, 3.3F, 0.6F),
                PartPose.offsetAndRotation(-2.5F, 1.5F, -2.5F, -2.7536F, -0.3595F, -1.116F));
        rightLeg1Upper.addOrReplaceChild("right_leg_1_lower",
                CubeListBuilder.create().texOffs(28, 10).addBox(-0.25F, -0.25F, -0.25F, 0.5F, 4.25F, 0.5F),
                PartPose.offsetAndRotation(0.0F, 3.0F, 0.0F, 0.0F, 0.0F, 1.864F));
        PartDefinition rightLeg2Upper = body.addOrReplaceChild("right_leg_2_upper",
                CubeListBuilder.create().texOffs(113, 10).addBox(-0.3F, -0.3F, -0.3F, 0.6F, 3.3F, 0.6F),
                PartPose.offsetAndRotation(-2.8F, 1.5F, -1.0F, -3.0135F, -0.1508F, -0.9829F));
        rightLeg2Upper.addOrReplaceChild("right_leg_2_lower",
                CubeListBuilder.create().texOffs(30, 10).addBox(-0.25F, -0.25F, -0.25F, 0.5F, 4.25F, 0.5F),
                PartPose.offsetAndRotation(0.0F, 3.0F, 0.0F, 0.0F, 0.0F, 2.0212F));
        PartDefinition rightLeg3Upper = body.addOrReplaceChild("right_leg_3_upper",
                CubeListBuilder.create().texOffs(116, 10).addBox(-0.3F, -0.3F, -0.3F, 0.6F, 3.3F, 0.6F),
                PartPose.offsetAndRotation(-2.8F, 1.5F, 0.5F, 3.0135F, 0.1508F, -0.9829F));
        rightLeg3Upper.addOrReplaceChild("right_leg_3_lower",
                CubeListBuilder.create().texOffs(32, 10).addBox(-0.25F, -0.25F, -0.25F, 0.5F, 4.25F, 0.5F),
                PartPose.offsetAndRotation(0.0F, 3.0F, 0.0F, 0.0F, 0.0F, 2.0212F));
        PartDefinition rightLeg4Upper = body.addOrReplaceChild("right_leg_4_upper",
                CubeListBuilder.create().texOffs(119, 10).addBox(-0.3F, -0.3F, -0.3F, 0.6F, 3.3F, 0.6F),
                PartPose.offsetAndRotation(-2.5F, 1.5F, 2.0F, 2.7536F, 0.3595F, -1.116F));
        rightLeg4Upper.addOrReplaceChild("right_leg_4_lower",
                CubeListBuilder.create().texOffs(34, 10).addBox(-0.25F, -0.25F, -0.25F, 0.5F, 4.25F, 0.5F),
                PartPose.offsetAndRotation(0.0F, 3.0F, 0.0F, 0.0F, 0.0F, 1.864F));

        // Callers still pair this with TEXTURE_WIDTH and TEXTURE_HEIGHT themselves, since the mesh
        // holds no sheet size.
        return mesh;
    }

    /**
     * The class has only static members, so it is never instantiated.
     */
    private NeoglypheaMesh() {}
}
