/*
 * Poses the squirrel each frame from its render state. The head follows the look angles and the
 * tail sways with age, and then either a climbing pose or a running gait is applied. Head, tail
 * and legs are children of body, so body pitch and offsets carry them along.
 */
package com.weltatix.primitivecraft.client.r10.forestlife;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshTransformer;
import net.minecraft.util.Mth;

/**
 * The Red Squirrel model. It runs with a bounce and scrambles up trunks when climbing.
 */
public class RedSquirrelModel extends EntityModel<RedSquirrelRenderer.State> {
    private final ModelPart body, head, tailBase, tailTip;
    private final ModelPart leftFront, rightFront, leftHind, rightHind;

    public RedSquirrelModel(ModelPart root) {
        super(root);
        body = root.getChild("body");
        head = body.getChild("head");
        tailBase = body.getChild("tail_base");
        tailTip = tailBase.getChild("tail_tip");
        leftFront = body.getChild("left_front_leg");
        rightFront = body.getChild("right_front_leg");
        leftHind = body.getChild("left_hind_leg");
        rightHind = body.getChild("right_hind_leg");
    }

    public static LayerDefinition createBodyLayer() {
        return LayerDefinition.create(RedSquirrelMesh.create(), 64, 32);
    }

    public static LayerDefinition createBabyLayer() {
        // The baby model uses the same mesh scaled to 0.6.
        return createBodyLayer().apply(MeshTransformer.scaling(0.6f));
    }

    @Override
    public void setupAnim(RedSquirrelRenderer.State state) {
        // Called first so the relative += and -= offsets below start from the base pose.
        super.setupAnim(state);

        float pos = state.walkAnimationPos * 0.9f;
        // Speed is amplified and capped: 0.5 gives 0.7, and anything above about 0.71 gives 1.
        float amount = Math.min(1.0f, state.walkAnimationSpeed * 1.4f);
        float age = state.ageInTicks;

        head.yRot = state.yRot * Mth.DEG_TO_RAD;
        head.xRot = state.xRot * Mth.DEG_TO_RAD;

        // tail sways and its tip shivers restlessly
        tailBase.yRot = Mth.sin(age * 0.09f) * 0.12f;
        tailTip.xRot += Mth.sin(age * 0.13f) * 0.08f;

        // Climbing returns early, so the running swing, bounce and tail flick never apply on a
        // trunk.
        if (state.climbing) {
            // squirrels scramble: upright, legs scrabbling alternately up the bark
            body.xRot = -1.35f;
            body.z -= 1.0f;
            // Diagonal legs share the sign of claw (left front with right hind), which gives an
            // alternating scrabble.
            float claw = Mth.cos(age * 0.9f) * 0.5f;
            leftFront.xRot = -0.9f + claw;
            rightFront.xRot = -0.9f - claw;
            leftHind.xRot = 0.6f - claw;
            rightHind.xRot = 0.6f + claw;
            tailBase.xRot = 0.3f;
            head.xRot = 0.6f + state.xRot * Mth.DEG_TO_RAD * 0.3f;
            return;
        }

        // Front legs move together and hind legs move opposite them, a bounding gait rather than a
        // trot.
        float swing = Mth.cos(pos) * 1.1f * amount;
        leftFront.xRot = swing;
        rightFront.xRot = swing;
        leftHind.xRot = -swing;
        rightHind.xRot = -swing;

        // running bounce
        body.xRot = Mth.sin(pos) * 0.15f * amount;
        // Model Y points down, so subtracting lifts the body, and at full speed the hop peaks at
        // 1.2 units twice per swing cycle.
        body.y -= Math.abs(Mth.sin(pos)) * 1.2f * amount;

        // the tail flicks up as it runs
        tailBase.xRot += 0.25f * amount;
    }
}
