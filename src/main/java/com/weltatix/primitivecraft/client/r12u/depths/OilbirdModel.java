package com.weltatix.primitivecraft.client.r12u.depths;

import com.weltatix.primitivecraft.client.model.OilbirdMesh;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.util.Mth;

/**
 * Animates the shared OilbirdMesh. One state drives both modes, blended by
 * `perch` (1 = perching, 0 = flying): perch folds the wings back and tilts the body;
 * fly beats the wings, with the tips trailing the wing roots.
 */
public class OilbirdModel extends EntityModel<OilbirdRenderer.State> {

    private static final float FLAP_RATE = 0.7f;
    private static final float PERCH_PITCH = -0.55f;   // ~32deg body tilt when perched
    private static final float SCREAM_GAPE = 0.7f;
    private static final float FOLD_SWEEP = 1.45f;     // wings sweep back when folded
    private static final float FOLD_DROP = 0.25f;

    private final ModelPart body, head, jaw, tail;
    private final ModelPart[] wings = new ModelPart[2], tips = new ModelPart[2], legs = new ModelPart[2];

    public OilbirdModel(ModelPart root) {
        super(root);
        this.body = root.getChild("body");
        this.head = body.getChild("head");
        this.jaw = head.getChild("jaw");
        this.tail = body.getChild("tail");
        wings[0] = body.getChild("left_wing");
        wings[1] = body.getChild("right_wing");
        // nested under the wing root
        tips[0] = wings[0].getChild("left_wing_tip");
        tips[1] = wings[1].getChild("right_wing_tip");
        legs[0] = body.getChild("left_leg");
        legs[1] = body.getChild("right_leg");
    }

    public static LayerDefinition createBodyLayer() {
        return LayerDefinition.create(OilbirdMesh.create(), 64, 32);
    }

    @Override
    public void setupAnim(OilbirdRenderer.State state) {
        super.setupAnim(state);
        float age = state.ageInTicks;
        // perch is expected in 0..1, so fly and perch always sum to 1 and blend the two poses.
        float perch = state.perch, fly = 1f - perch;

        float beat = Mth.sin(age * FLAP_RATE);       // beat: + = downstroke, - = upstroke
        // The 0.8 rad phase delay makes the tips reach each peak after the wing root.
        float lag = Mth.sin(age * FLAP_RATE - 0.8f); // tips trail the wing root a touch

        body.y += -0.6f * fly * beat;                // body bobs with the beat

        for (int i = 0; i < 2; i++) {
            // side mirrors every z and y rotation for the right wing (index 1).
            float side = i == 0 ? 1f : -1f;

            // flight beat blended with the folded perch pose
            wings[i].zRot += side * (fly * (-0.15f + 0.95f * beat) + perch * FOLD_DROP);
            wings[i].yRot += side * (-perch * FOLD_SWEEP);

            // tips: follow the beat with a lag in flight, tuck when perched
            tips[i].zRot += side * (fly * 0.50f * lag);
            tips[i].yRot += side * (perch * 0.25f);

            // In flight the legs trail at 1.2 rad. When perched they get +0.55 rad, cancelling the
            // body tilt so they hang level.
            legs[i].xRot += (1f - perch) * 1.2f - perch * PERCH_PITCH;
        }

        body.xRot += PERCH_PITCH * perch;
        tail.xRot += perch * 0.55f - fly * 0.10f;

        // Perched, the body pitches -0.55 rad and the head pitches back 0.44 rad, so its net tilt
        // is -0.11 rad.
        head.xRot -= PERCH_PITCH * perch * 0.8f;       // partly counter the body tilt
        jaw.xRot += SCREAM_GAPE * state.scream;
        head.xRot -= 0.25f * state.scream;

        // head follows the look direction
        head.yRot += Mth.clamp(state.yRot, -50f, 50f) * Mth.DEG_TO_RAD * 0.7f;
        head.xRot += state.xRot * Mth.DEG_TO_RAD * 0.5f;
    }
}
