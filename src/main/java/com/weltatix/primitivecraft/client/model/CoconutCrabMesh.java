/*
 * Builds the coconut crab's part tree and returns it as a new MeshDefinition on each call. The
 * carapace is the parent of the abdomen, eyestalks, antennae, claw arms and walking legs. Each
 * chain attaches its child at the far end of the parent box (antenna tip at -3, claw at -5, lower
 * legs at 5 or 5.5), so a joint's rotation carries the parts beyond it. Right-side parts repeat
 * the left ones with x negated. Parts that only yaw and roll flip those signs, while the walking
 * legs use a different Euler form.
 */
package com.weltatix.primitivecraft.client.model;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Coconut crab mesh: the carapace with the tucked abdomen, eyestalks, two-part antennae, the big
 * claws (arm, claw, finger) and the six CoconutCrabGait walking legs.
 */
public final class CoconutCrabMesh {
    /**
     * The sheet the callers pass to LayerDefinition.create; every texOffs below keeps its box's
     * unwrapped UVs inside it.
     */
    public static final int TEXTURE_WIDTH = 64;
    /**
     * A box's UVs unwrap to a strip 2*(depth+width) wide and depth+height tall. The carapace at
     * (0, 0), sizes 9, 4.5 and 7, fills u 0 to 32 and v 0 to 11.5, and the abdomen follows from 32
     * to 54. The two leg 3 lowers fill 54 to 58 and 58 to 62, which keeps the top row inside 64.
     */
    public static final int TEXTURE_HEIGHT = 64;

    /**
     * Every part hangs directly or indirectly from body, so translating or tilting body moves the
     * whole crab.
     */
    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Carapace pivot at the CoconutCrabGait rest (y 18).
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create()
                        // carapace
                        .texOffs(0, 0).addBox(-4.5F, -2.5F, -4.0F, 9.0F, 4.5F, 7.0F),
                PartPose.offsetAndRotation(0.0F, 18.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        // Abdomen: tucked down and under behind the carapace.
        body.addOrReplaceChild("abdomen",
                CubeListBuilder.create().texOffs(32, 0).addBox(-3.0F, -1.5F, 0.0F, 6.0F, 3.5F, 5.0F),
                PartPose.offsetAndRotation(0.0F, 0.5F, 3.0F, 0.9F, 0.0F, 0.0F));
        // The eyestalk boxes run y -2 to 0 from a pivot just below the carapace top (-2.5), so
        // each stalk pokes 1.5 above it. The rolls of 0.15 and -0.15 mirror the pair.
        body.addOrReplaceChild("left_eyestalk",
                CubeListBuilder.create().texOffs(37, 27).addBox(-0.3F, -2.0F, -0.3F, 0.6F, 2.0F, 0.6F),
                PartPose.offsetAndRotation(1.2F, -2.0F, -3.8F, -0.3F, 0.0F, 0.15F));
        body.addOrReplaceChild("right_eyestalk",
                CubeListBuilder.create().texOffs(40, 27).addBox(-0.3F, -2.0F, -0.3F, 0.6F, 2.0F, 0.6F),
                PartPose.offsetAndRotation(-1.2F, -2.0F, -3.8F, -0.3F, 0.0F, -0.15F));
        // The antenna starts at the carapace's front face (z -4) and runs 3 units, then 4 more
        // along -z, with the tip offset -3 at the base's end. The tip's 0.15 pitch partly undoes
        // the base's -0.4, leaving -0.25 net.
        PartDefinition leftAntenna = body.addOrReplaceChild("left_antenna",
                CubeListBuilder.create().texOffs(9, 27).addBox(-0.2F, -0.2F, -3.0F, 0.4F, 0.4F, 3.0F),
                PartPose.offsetAndRotation(1.8F, -1.0F, -4.0F, -0.4F, -0.35F, 0.0F));
        leftAntenna.addOrReplaceChild("left_antenna_tip",
                CubeListBuilder.create().texOffs(48, 20).addBox(-0.2F, -0.2F, -4.0F, 0.4F, 0.4F, 4.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -3.0F, 0.15F, 0.0F, 0.0F));
        PartDefinition rightAntenna = body.addOrReplaceChild("right_antenna",
                CubeListBuilder.create().texOffs(16, 27).addBox(-0.2F, -0.2F, -3.0F, 0.4F, 0.4F, 3.0F),
                PartPose.offsetAndRotation(-1.8F, -1.0F, -4.0F, -0.4F, 0.35F, 0.0F));
        rightAntenna.addOrReplaceChild("right_antenna_tip",
                CubeListBuilder.create().texOffs(0, 27).addBox(-0.2F, -0.2F, -4.0F, 0.4F, 0.4F, 4.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -3.0F, 0.15F, 0.0F, 0.0F));
        // The arm runs 5 along -z from the shoulder at x 3.5, z -3.5, and the claw, placed at -5,
        // adds 4 more. Arm yaw -0.5 and claw yaw 0.6 leave the claw turned 0.1 relative to the
        // body. The right arm negates the x offset, yRot and zRot.
        PartDefinition leftArm = body.addOrReplaceChild("left_arm",
                CubeListBuilder.create().texOffs(26, 12).addBox(-1.0F, -1.0F, -5.0F, 2.0F, 2.0F, 5.0F),
                PartPose.offsetAndRotation(3.5F, 0.5F, -3.5F, 0.1F, -0.5F, 0.2F));
        // The claw box spans x -1.5 to 1.5, so the finger at x 0.8, y 1, z -3.5 sits on the outer
        // lower edge near the claw's front end.
        PartDefinition leftClaw = leftArm.addOrReplaceChild("left_claw",
                CubeListBuilder.create().texOffs(40, 12).addBox(-1.5F, -1.5F, -4.0F, 3.0F, 3.0F, 4.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -5.0F, 0.0F, 0.6F, 0.0F));
        // Movable finger of the claw; the model opens it on xRot.
        leftClaw.addOrReplaceChild("left_finger",
                CubeListBuilder.create().texOffs(23, 27).addBox(-0.5F, -0.4F, -2.5F, 1.0F, 0.8F, 2.5F),
                PartPose.offsetAndRotation(0.8F, 1.0F, -3.5F, 0.0F, 0.0F, 0.0F));
        PartDefinition rightArm = body.addOrReplaceChild("right_arm",
                CubeListBuilder.create().texOffs(0, 20).addBox(-1.0F, -1.0F, -5.0F, 2.0F, 2.0F, 5.0F),
                PartPose.offsetAndRotation(-3.5F, 0.5F, -3.5F, 0.1F, 0.5F, -0.2F));
        PartDefinition rightClaw = rightArm.addOrReplaceChild("right_claw",
                CubeListBuilder.create().texOffs(14, 20).addBox(-1.5F, -1.5F, -4.0F, 3.0F, 3.0F, 4.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -5.0F, 0.0F, -0.6F, 0.0F));
        rightClaw.addOrReplaceChild("right_finger",
                CubeListBuilder.create().texOffs(30, 27).addBox(-0.5F, -0.4F, -2.5F, 1.0F, 0.8F, 2.5F),
                PartPose.offsetAndRotation(-0.8F, 1.0F, -3.5F, 0.0F, 0.0F, 0.0F));
        // Legs 2 to 4 run front to back by z (-2, 0.5, 3). The upper box runs from -0.6 to 5 along
        // its own +Y, with the lower joint at 5, and the lower is 7 long. Leg 3 is longer, at 5.5
        // and 7.5, and set wider at x 4.5.
        PartDefinition leftLeg2Upper = body.addOrReplaceChild("left_leg_2_upper",
                CubeListBuilder.create().texOffs(28, 20).addBox(-0.6F, -0.6F, -0.6F, 1.2F, 5.6F, 1.2F),
                PartPose.offsetAndRotation(4.0F, 1.0F, -2.0F, -0.3361F, -0.2724F, -1.792F));
        leftLeg2Upper.addOrReplaceChild("left_leg_2_lower",
                CubeListBuilder.create().texOffs(10, 12).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 7.0F, 1.0F),
                PartPose.offsetAndRotation(0.0F, 5.0F, 0.0F, 0.0F, 0.0F, 1.6354F));
        PartDefinition leftLeg3Upper = body.addOrReplaceChild("left_leg_3_upper",
                CubeListBuilder.create().texOffs(0, 12).addBox(-0.6F, -0.6F, -0.6F, 1.2F, 6.1F, 1.2F),
                PartPose.offsetAndRotation(4.5F, 1.0F, 0.5F, 0.0F, 0.0F, -1.9793F));
        leftLeg3Upper.addOrReplaceChild("left_leg_3_lower",
                CubeListBuilder.create().texOffs(54, 0).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 7.5F, 1.0F),
                PartPose.offsetAndRotation(0.0F, 5.5F, 0.0F, 0.0F, 0.0F, 1.8428F));
        PartDefinition leftLeg4Upper = body.addOrReplaceChild("left_leg_4_upper",
                CubeListBuilder.create().texOffs(33, 20).addBox(-0.6F, -0.6F, -0.6F, 1.2F, 5.6F, 1.2F),
                PartPose.offsetAndRotation(4.0F, 1.0F, 3.0F, 0.3741F, 0.2798F, -1.8026F));
        leftLeg4Upper.addOrReplaceChild("left_leg_4_lower",
                CubeListBuilder.create().texOffs(14, 12).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 7.0F, 1.0F),
                PartPose.offsetAndRotation(0.0F, 5.0F, 0.0F, 0.0F, 0.0F, 1.7167F));
        // The right uppers keep yRot, set xRot to pi minus the left value (within one full turn),
        // and set zRot to minus pi minus the left value. Here -3.1416 + 0.3361 = -2.8055 and
        // -3.1416 + 1.792 = -1.3496. The lower zRot matches the left's. Keep this relation when
        // editing either side.
        PartDefinition rightLeg2Upper = body.addOrReplaceChild("right_leg_2_upper",
                CubeListBuilder.create().texOffs(38, 20).addBox(-0.6F, -0.6F, -0.6F, 1.2F, 5.6F, 1.2F),
                PartPose.offsetAndRotation(-4.0F, 1.0F, -2.0F, -2.8055F, -0.2724F, -1.3496F));
        rightLeg2Upper.addOrReplaceChild("right_leg_2_lower",
                CubeListBuilder.create().texOffs(18, 12).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 7.0F, 1.0F),
                PartPose.offsetAndRotation(0.0F, 5.0F, 0.0F, 0.0F, 0.0F, 1.6354F));
        // The left leg 3 upper has no pitch or yaw, so the right one's xRot is a bare 3.1416 and
        // its zRot is -3.1416 + 1.9793 = -1.1623.
        PartDefinition rightLeg3Upper = body.addOrReplaceChild("right_leg_3_upper",
                CubeListBuilder.create().texOffs(5, 12).addBox(-0.6F, -0.6F, -0.6F, 1.2F, 6.1F, 1.2F),
                PartPose.offsetAndRotation(-4.5F, 1.0F, 0.5F, 3.1416F, 0.0F, -1.1623F));
        rightLeg3Upper.addOrReplaceChild("right_leg_3_lower",
                CubeListBuilder.create().texOffs(58, 0).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 7.5F, 1.0F),
                PartPose.offsetAndRotation(0.0F, 5.5F, 0.0F, 0.0F, 0.0F, 1.8428F));
        // By the same rule, 3.1416 - 0.3741 = 2.7675 and -3.1416 + 1.8026 = -1.339.
        PartDefinition rightLeg4Upper = body.addOrReplaceChild("right_leg_4_upper",
                CubeListBuilder.create().texOffs(43, 20).addBox(-0.6F, -0.6F, -0.6F, 1.2F, 5.6F, 1.2F),
                PartPose.offsetAndRotation(-4.0F, 1.0F, 3.0F, 2.7675F, 0.2798F, -1.339F));
        rightLeg4Upper.addOrReplaceChild("right_leg_4_lower",
                CubeListBuilder.create().texOffs(22, 12).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 7.0F, 1.0F),
                PartPose.offsetAndRotation(0.0F, 5.0F, 0.0F, 0.0F, 0.0F, 1.7167F));

        // A new MeshDefinition is built on every call.
        return mesh;
    }

    /**
     * Private constructor, since only the static members are meant for use.
     */
    private CoconutCrabMesh() {}
}
