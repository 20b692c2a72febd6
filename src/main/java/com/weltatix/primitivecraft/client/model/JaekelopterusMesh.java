/*
 * Builds the rest-pose part tree of a large segmented arthropod model. create() fills a fresh
 * MeshDefinition whose root holds one "body" part, and every other part hangs from it. Six
 * tapering segments form a parent-to-child chain ending in "telson", so bending one segment moves
 * all those behind it. The body also carries two three-part grasping chains (chelicera, chela,
 * finger) at the front, two two-part paddles at the sides and eight two-segment legs underneath.
 * Each call builds a new tree and keeps no state.
 */
package com.weltatix.primitivecraft.client.model;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Jaekelopterus mesh: a giant sea scorpion. The prosoma carries the six-segment tail chain with its
 * telson, the chelicerae (chela, finger), the swimming paddles and the JaekelopterusGait legs.
 */
public final class JaekelopterusMesh {
    /**
     * The sheet the callers pass to LayerDefinition.create; every texOffs below keeps its box's
     * unwrapped UVs inside it.
     */
    public static final int TEXTURE_WIDTH = 128;
    /**
     * With the 128 width, the prosoma box at (0, 0) unwraps to 2·(9 + 10) = 38 by 9 + 3 = 12
     * texels. The telson at u 70 takes 2·(6 + 3) = 18 and ends at 88, where the left chelicera
     * begins; the chelicerae at u 88 and 104 each take 2·(6 + 1.6) = 15.2, ending at 119.2.
     */
    public static final int TEXTURE_HEIGHT = 64;

    /**
     * Parents are added before their children because each child is attached through its parent's
     * PartDefinition.
     */
    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Prosoma pivot at the JaekelopterusGait rest (y 16).
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create()
                        // prosoma
                        .texOffs(0, 0).addBox(-5.0F, -2.0F, -8.0F, 10.0F, 3.0F, 9.0F),
                PartPose.offsetAndRotation(0.0F, 16.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        // Opisthosoma: six tapering segments chained back from the prosoma, ending in the telson.
        PartDefinition seg1 = body.addOrReplaceChild("seg1",
                CubeListBuilder.create().texOffs(60, 12).addBox(-4.5F, -1.6F, 0.0F, 9.0F, 2.6F, 3.0F),
                PartPose.offsetAndRotation(0.0F, -0.3F, 0.8F, 0.0F, 0.0F, 0.0F));
        // seg1 sits at z 0.8, which is 0.2 inside the prosoma's rear face at z 1.0. It is also
        // raised 0.3, so its 2.6-tall box (y -1.9 to 0.7) stays within the prosoma's -2 to 1. From
        // here on each segment pivots 2.8 behind its parent while its box is 3.0 deep, so
        // neighbours overlap by 0.2.
        PartDefinition seg2 = seg1.addOrReplaceChild("seg2",
                CubeListBuilder.create().texOffs(84, 12).addBox(-4.25F, -1.6F, 0.0F, 8.5F, 2.6F, 3.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 2.8F, 0.0F, 0.0F, 0.0F));
        PartDefinition seg3 = seg2.addOrReplaceChild("seg3",
                CubeListBuilder.create().texOffs(0, 19).addBox(-4.0F, -1.6F, 0.0F, 8.0F, 2.6F, 3.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 2.8F, 0.0F, 0.0F, 0.0F));
        // Widths narrow by 0.5 per segment up to seg3 and then faster (7.0, 6.0, 4.5), with each
        // box centred on x by starting at minus half its width.
        PartDefinition seg4 = seg3.addOrReplaceChild("seg4",
                CubeListBuilder.create().texOffs(22, 19).addBox(-3.5F, -1.6F, 0.0F, 7.0F, 2.6F, 3.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 2.8F, 0.0F, 0.0F, 0.0F));
        PartDefinition seg5 = seg4.addOrReplaceChild("seg5",
                CubeListBuilder.create().texOffs(42, 19).addBox(-3.0F, -1.6F, 0.0F, 6.0F, 2.6F, 3.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 2.8F, 0.0F, 0.0F, 0.0F));
        PartDefinition seg6 = seg5.addOrReplaceChild("seg6",
                CubeListBuilder.create().texOffs(60, 19).addBox(-2.25F, -1.6F, 0.0F, 4.5F, 2.6F, 3.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 2.8F, 0.0F, 0.0F, 0.0F));
        // Summing the chain, seg6's pivot lies 0.8 + 5 × 2.8 = 14.8 behind the body pivot, so the
        // telson pivot is at 17.6 and its 6-deep box reaches z 23.6.
        seg6.addOrReplaceChild("telson",
                CubeListBuilder.create().texOffs(70, 0).addBox(-1.5F, -0.6F, 0.0F, 3.0F, 1.2F, 6.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 2.8F, 0.0F, 0.0F, 0.0F));
        // The great grasping chelicerae, each ending in a toothed chela and a movable finger.
        PartDefinition leftChelicera = body.addOrReplaceChild("left_chelicera",
                CubeListBuilder.create().texOffs(88, 0).addBox(-0.8F, -0.8F, -6.0F, 1.6F, 1.6F, 6.0F),
                PartPose.offsetAndRotation(1.5F, 0.0F, -7.5F, 0.1F, -0.15F, 0.0F));
        // The chelicera box runs 6 forward from its pivot (z -6 to 0), so the chela's pivot at z
        // -6 is the chelicera's tip, and the chela reaches 5 further forward. The chelicera pivot
        // at z -7.5 is 0.5 inside the prosoma's front face at -8.
        PartDefinition leftChela = leftChelicera.addOrReplaceChild("left_chela",
                CubeListBuilder.create().texOffs(0, 12).addBox(-1.0F, -1.0F, -5.0F, 2.0F, 1.5F, 5.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -6.0F, 0.0F, 0.0F, 0.0F));
        // The chela box spans y -1.0 to 0.5, so the finger pivot at y 0.6 lies 0.1 under it, 0.5
        // back from the chela's base. The +0.15 x rotation swings the forward-pointing finger's
        // tip downward, since model y grows downward.
        leftChela.addOrReplaceChild("left_finger",
                CubeListBuilder.create().texOffs(75, 19).addBox(-0.8F, 0.0F, -4.5F, 1.6F, 0.6F, 4.5F),
                PartPose.offsetAndRotation(0.0F, 0.6F, -0.5F, 0.15F, 0.0F, 0.0F));
        // Mirrors the left chelicera: the pivot x is negated and the y rotation flips from -0.15
        // to 0.15, while the x tilt is kept. The chela and finger below copy the left values
        // because their boxes are centred on x.
        PartDefinition rightChelicera = body.addOrReplaceChild("right_chelicera",
                CubeListBuilder.create().texOffs(104, 0).addBox(-0.8F, -0.8F, -6.0F, 1.6F, 1.6F, 6.0F),
                PartPose.offsetAndRotation(-1.5F, 0.0F, -7.5F, 0.1F, 0.15F, 0.0F));
        PartDefinition rightChela = rightChelicera.addOrReplaceChild("right_chela",
                CubeListBuilder.create().texOffs(14, 12).addBox(-1.0F, -1.0F, -5.0F, 2.0F, 1.5F, 5.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -6.0F, 0.0F, 0.0F, 0.0F));
        rightChela.addOrReplaceChild("right_finger",
                CubeListBuilder.create().texOffs(88, 19).addBox(-0.8F, 0.0F, -4.5F, 1.6F, 0.6F, 4.5F),
                PartPose.offsetAndRotation(0.0F, 0.6F, -0.5F, 0.15F, 0.0F, 0.0F));
        // The left paddle box runs outward from x 0 to 5, with its pivot at x 4.5 just inside the
        // prosoma's side at x 5. Its blade pivots at x 5, the paddle's outer end, and is 4 by 4 in
        // x and z but only 0.6 thick.
        PartDefinition leftPaddle = body.addOrReplaceChild("left_paddle",
                CubeListBuilder.create().texOffs(16, 25).addBox(0.0F, -0.5F, -0.8F, 5.0F, 1.0F, 1.6F),
                PartPose.offsetAndRotation(4.5F, 0.5F, 0.5F, 0.0F, -0.6F, 0.1F));
        leftPaddle.addOrReplaceChild("left_paddle_blade",
                CubeListBuilder.create().texOffs(101, 19).addBox(0.0F, -0.3F, -1.5F, 4.0F, 0.6F, 4.0F),
                PartPose.offsetAndRotation(5.0F, 0.0F, 0.0F, 0.0F, -0.2F, 0.0F));
        // The right paddle and blade are the x-mirror of the left. Their boxes run from -5 and -4
        // up to 0, the pivot x is negated, and both the y and z rotations change sign.
        PartDefinition rightPaddle = body.addOrReplaceChild("right_paddle",
                CubeListBuilder.create().texOffs(30, 25).addBox(-5.0F, -0.5F, -0.8F, 5.0F, 1.0F, 1.6F),
                PartPose.offsetAndRotation(-4.5F, 0.5F, 0.5F, 0.0F, 0.6F, -0.1F));
        rightPaddle.addOrReplaceChild("right_paddle_blade",
                CubeListBuilder.create().texOffs(0, 25).addBox(-4.0F, -0.3F, -1.5F, 4.0F, 0.6F, 4.0F),
                PartPose.offsetAndRotation(-5.0F, 0.0F, 0.0F, 0.0F, 0.2F, 0.0F));
        // Leg uppers are 6 tall and start 0.5 above their pivot, ending 5.5 below it where the
        // lower pivots; the lowers reach 7.0 below their own pivot. Left pivots step back 2.5 per
        // leg (z -6, -3.5, -1, 1.5). Legs 1 and 4, and legs 2 and 3, take x and y rotations of
        // equal size and opposite sign, so the row mirrors front to back about z -2.25.
        PartDefinition leftLeg1Upper = body.addOrReplaceChild("left_leg_1_upper",
                CubeListBuilder.create().texOffs(28, 12).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 6.0F, 1.0F),
                PartPose.offsetAndRotation(3.5F, 2.0F, -6.0F, -0.4345F, -0.1713F, -1.7364F));
        leftLeg1Upper.addOrReplaceChild("left_leg_1_lower",
                CubeListBuilder.create().texOffs(38, 0).addBox(-0.4F, -0.4F, -0.4F, 0.8F, 7.4F, 0.8F),
                PartPose.offsetAndRotation(0.0F, 5.5F, 0.0F, 0.0F, 0.0F, 1.7297F));
        PartDefinition leftLeg2Upper = body.addOrReplaceChild("left_leg_2_upper",
                CubeListBuilder.create().texOffs(32, 12).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 6.0F, 1.0F),
                PartPose.offsetAndRotation(4.0F, 2.0F, -3.5F, -0.1318F, -0.077F, -1.7896F));
        leftLeg2Upper.addOrReplaceChild("left_leg_2_lower",
                CubeListBuilder.create().texOffs(42, 0).addBox(-0.4F, -0.4F, -0.4F, 0.8F, 7.4F, 0.8F),
                PartPose.offsetAndRotation(0.0F, 5.5F, 0.0F, 0.0F, 0.0F, 1.8361F));
        PartDefinition leftLeg3Upper = body.addOrReplaceChild("left_leg_3_upper",
                CubeListBuilder.create().texOffs(36, 12).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 6.0F, 1.0F),
                PartPose.offsetAndRotation(4.0F, 2.0F, -1.0F, 0.1318F, 0.077F, -1.7896F));
        leftLeg3Upper.addOrReplaceChild("left_leg_3_lower",
                CubeListBuilder.create().texOffs(46, 0).addBox(-0.4F, -0.4F, -0.4F, 0.8F, 7.4F, 0.8F),
                PartPose.offsetAndRotation(0.0F, 5.5F, 0.0F, 0.0F, 0.0F, 1.8361F));
        PartDefinition leftLeg4Upper = body.addOrReplaceChild("left_leg_4_upper",
                CubeListBuilder.create().texOffs(40, 12).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 6.0F, 1.0F),
                PartPose.offsetAndRotation(3.5F, 2.0F, 1.5F, 0.4345F, 0.1713F, -1.7364F));
        leftLeg4Upper.addOrReplaceChild("left_leg_4_lower",
                CubeListBuilder.create().texOffs(50, 0).addBox(-0.4F, -0.4F, -0.4F, 0.8F, 7.4F, 0.8F),
                PartPose.offsetAndRotation(0.0F, 5.5F, 0.0F, 0.0F, 0.0F, 1.7297F));
        // Each right leg is its left partner mirrored across x = 0 and then turned half a turn
        // about its own long axis. The x rotation is π minus the left one mod 2π (-(π - 0.4345) =
        // -2.7071), y is kept, and z is -(π + left z) (-(π - 1.7364) = -1.4052). The boxes are
        // centred, so their shape does not change and the lowers keep the left rolls.
        PartDefinition rightLeg1Upper = body.addOrReplaceChild("right_leg_1_upper",
                CubeListBuilder.create().texOffs(44, 12).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 6.0F, 1.0F),
                PartPose.offsetAndRotation(-3.5F, 2.0F, -6.0F, -2.7071F, -0.1713F, -1.4052F));
        rightLeg1Upper.addOrReplaceChild("right_leg_1_lower",
                CubeListBuilder.create().texOffs(54, 0).addBox(-0.4F, -0.4F, -0.4F, 0.8F, 7.4F, 0.8F),
                PartPose.offsetAndRotation(0.0F, 5.5F, 0.0F, 0.0F, 0.0F, 1.7297F));
        PartDefinition rightLeg2Upper = body.addOrReplaceChild("right_leg_2_upper",
                CubeListBuilder.create().texOffs(48, 12).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 6.0F, 1.0F),
                PartPose.offsetAndRotation(-4.0F, 2.0F, -3.5F, -3.0098F, -0.077F, -1.352F));
        rightLeg2Upper.addOrReplaceChild("right_leg_2_lower",
                CubeListBuilder.create().texOffs(58, 0).addBox(-0.4F, -0.4F, -0.4F, 0.8F, 7.4F, 0.8F),
                PartPose.offsetAndRotation(0.0F, 5.5F, 0.0F, 0.0F, 0.0F, 1.8361F));
        PartDefinition rightLeg3Upper = body.addOrReplaceChild("right_leg_3_upper",
                CubeListBuilder.create().texOffs(52, 12).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 6.0F, 1.0F),
                PartPose.offsetAndRotation(-4.0F, 2.0F, -1.0F, 3.0098F, 0.077F, -1.352F));
        rightLeg3Upper.addOrReplaceChild("right_leg_3_lower",
                CubeListBuilder.create().texOffs(62, 0).addBox(-0.4F, -0.4F, -0.4F, 0.8F, 7.4F, 0.8F),
                PartPose.offsetAndRotation(0.0F, 5.5F, 0.0F, 0.0F, 0.0F, 1.8361F));
        PartDefinition rightLeg4Upper = body.addOrReplaceChild("right_leg_4_upper",
                CubeListBuilder.create().texOffs(56, 12).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 6.0F, 1.0F),
                PartPose.offsetAndRotation(-3.5F, 2.0F, 1.5F, 2.7071F, 0.1713F, -1.4052F));
        rightLeg4Upper.addOrReplaceChild("right_leg_4_lower",
                CubeListBuilder.create().texOffs(66, 0).addBox(-0.4F, -0.4F, -0.4F, 0.8F, 7.4F, 0.8F),
                PartPose.offsetAndRotation(0.0F, 5.5F, 0.0F, 0.0F, 0.0F, 1.7297F));

        return mesh;
    }

    private JaekelopterusMesh() {}
}
