package com.weltatix.primitivecraft.client.r10.forestlife;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshTransformer;
import net.minecraft.util.Mth;

/**
 * The Spotted Woodpecker model: flaps in bursts while flying, walks on the ground,
 * and clings upright to trunks with its tail braced, drumming with its head.
 */
public class SpottedWoodpeckerModel extends EntityModel<SpottedWoodpeckerRenderer.State> {
    private final ModelPart body, head, leftWing, rightWing, tail, leftLeg, rightLeg;

    public SpottedWoodpeckerModel(ModelPart root) {
        super(root);
        body = root.getChild("body");
        head = body.getChild("head");
        leftWing = body.getChild("left_wing");
        rightWing = body.getChild("right_wing");
        tail = body.getChild("tail");
        leftLeg = body.getChild("left_leg");
        rightLeg = body.getChild("right_leg");
    }

    public static LayerDefinition createBodyLayer() {
        return LayerDefinition.create(SpottedWoodpeckerMesh.create(), 64, 32);
    }

    public static LayerDefinition createBabyLayer() {
        return createBodyLayer().apply(MeshTransformer.scaling(0.6f));
    }

    @Override
    public void setupAnim(SpottedWoodpeckerRenderer.State state) {
        super.setupAnim(state);

        if (state.clinging) {
            // upright against the trunk, tail braced against the surface
            body.xRot = -1.45f;
            // Moves the body in toward the trunk.
            body.z -= 1.5f;
            tail.xRot += 0.25f;
            leftLeg.xRot = -1.2f;
            rightLeg.xRot = -1.2f;
            // drum is assumed 0 to 1, dipping the head from 0.45 to 0.9 radians.
            head.xRot = 0.45f + 0.45f * state.drum; // rhythmic drumming dip
            head.yRot = 0.0f;
            // Clinging overrides head look and flight or walk poses entirely.
            return;
        }

        head.yRot = state.yRot * Mth.DEG_TO_RAD;
        head.xRot = state.xRot * Mth.DEG_TO_RAD;

        if (state.flying) {
            // bursts of flapping alternate with short tucked-wing glides
            float burst = Mth.sin(state.flap * 0.12f) > -0.3f ? 1.0f : 0.0f;
            // Maps the beat sine from [-1, 1] onto [0, 1].
            float beat = (Mth.sin(state.flap) + 1.0f) * 0.5f;
            leftWing.zRot = -(0.5f + beat * 1.2f) * burst;
            rightWing.zRot = (0.5f + beat * 1.2f) * burst;
            body.xRot = 0.15f;
            leftLeg.xRot = 0.9f;
            rightLeg.xRot = 0.9f;
        } else {
            // walking gait on the ground
            body.xRot = -0.25f;
            // Scaled by walk speed so the legs rest when the bird stands still.
            float walk = Mth.cos(state.walkAnimationPos * 1.3f) * 0.8f * state.walkAnimationSpeed;
            leftLeg.xRot = walk + 0.25f;
            rightLeg.xRot = -walk + 0.25f;
        }
    }
}
