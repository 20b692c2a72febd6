package com.weltatix.primitivecraft.client.model;

import com.weltatix.primitivecraft.client.AurochsRenderer;
import com.weltatix.primitivecraft.entity.herd.gait.AurochsGait;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshTransformer;
import net.minecraft.util.Mth;

/**
 * Articulated aurochs model. The legs are posed through {@link HerdLegs} off
 * {@link AurochsGait#SPEC}; this adds the body, neck and head motion, ear flicks,
 * tail swish, horn size for bulls vs cows and the calf head scale. The state is
 * fed by {@link AurochsRenderer}: {@code amount} is the gait amount and {@code run}
 * blends from walk to run.
 */
public class AurochsModel extends EntityModel<AurochsRenderer.State> {

    private final ModelPart body;
    private final ModelPart neck;
    private final ModelPart head;
    private final ModelPart leftEar;
    private final ModelPart rightEar;
    private final ModelPart leftHorn;
    private final ModelPart rightHorn;
    private final ModelPart tail;
    private final ModelPart tailTuft;
    /** Legs bound to {@link AurochsGait#SPEC}. */
    private final HerdLegs legs;

    public AurochsModel(ModelPart root) {
        super(root);
        body = root.getChild("body");
        neck = body.getChild("neck");
        head = neck.getChild("head");
        leftEar = head.getChild("left_ear");
        rightEar = head.getChild("right_ear");
        leftHorn = head.getChild("left_horn");
        rightHorn = head.getChild("right_horn");
        tail = body.getChild("tail");
        tailTuft = tail.getChild("tail_tuft");
        legs = new HerdLegs(AurochsGait.SPEC, body);
    }

    public static LayerDefinition createBodyLayer() {
        return LayerDefinition.create(AurochsMesh.create(), 128, 128);
    }

    /** The calf layer — the adult build scaled by the gait spec's young scale. */
    public static LayerDefinition createCalfLayer() {
        return createBodyLayer().apply(MeshTransformer.scaling(AurochsGait.SPEC.youngScale()));
    }

    @Override
    public void setupAnim(AurochsRenderer.State state) {
        super.setupAnim(state);
        float phase = state.phase;
        float amt = state.amount;
        float run = state.run;
        float t = state.ageInTicks;
        float TAU = Mth.TWO_PI;

        // 1. Body: vertical bounce (2φ) while walking, lift and pitch while running.
        float walk = amt * (1f - run);
        // cos(2·TAU·phase) bounces twice per stride at walk; at run the body lifts by 0.8 plus a
        // once-per-stride swing.
        body.y += 0.25f * walk * Mth.cos(2f * TAU * phase)
                + amt * run * (0.9f * Mth.sin(TAU * phase) + 0.8f);
        body.xRot += 0.05f * amt * run * Mth.cos(TAU * phase);

        //    neck — bob with the stride.
        neck.xRot += 0.07f * walk * Mth.sin(2f * TAU * phase) - 0.1f * amt * run * Mth.cos(TAU * phase);
        //    anger pitches the neck and head.
        neck.xRot += 0.25f * state.anger;
        head.xRot += 0.35f * state.anger;
        if (state.butt > 0f) {
            // Ramming: the neck and head swing up and back over the butt.
            float p = Mth.sin((float) Math.PI * (1f - state.butt));
            neck.xRot -= 0.35f * p;
            head.xRot -= 0.55f * p;
        }

        //    head look — yaw split between neck and head, pitch on the head.
        float yawRad = Mth.clamp(state.yRot, -45f, 45f) * Mth.DEG_TO_RAD;
        // At most 45° total yaw, 0.5 on the neck and 0.4 on the head turn the head 40.5° from the
        // body.
        neck.yRot += yawRad * 0.5f;
        head.yRot += yawRad * 0.4f;
        head.xRot += Mth.clamp(state.xRot, -30f, 30f) * Mth.DEG_TO_RAD * 0.6f;

        //    ears — occasional sharp flicks.
        leftEar.zRot += 0.4f * (float) Math.pow(Math.max(0f, Mth.sin(t * 0.11f)), 16);
        // Offset by 2 rad so the two ears flick at different moments.
        rightEar.zRot -= 0.4f * (float) Math.pow(Math.max(0f, Mth.sin(t * 0.11f + 2f)), 16);

        //    tail — an idle swish, stride sway, an occasional lift and a run-lift.
        float swish = Mth.sin(t * 0.08f);
        tail.zRot += 0.12f * swish + 0.06f * walk * Mth.sin(TAU * phase);
        // Eighth power gives rarer lifts; running adds a fixed 0.5 rad lift.
        tail.xRot += 0.1f * (float) Math.pow(Math.max(0f, Mth.sin(t * 0.05f)), 8)
                + 0.5f * amt * run;
        tailTuft.zRot += 0.25f * swish; // tuft whips with the swish

        // Horns: cows keep them but smaller.
        if (!state.bull) {
            // Scaling is set only for cows; bulls keep the part's scale from the reset at the
            // start of this method.
            leftHorn.xScale = 0.72f; leftHorn.yScale = 0.72f; leftHorn.zScale = 0.72f;
            rightHorn.xScale = 0.72f; rightHorn.yScale = 0.72f; rightHorn.zScale = 0.72f;
        }
        // Calves have no horns.
        leftHorn.visible = !state.isBaby;
        rightHorn.visible = !state.isBaby;
        // A calf's head is proportionally larger.
        if (state.isBaby) {
            // Applied on top of the calf layer's overall scale, so the calf head is larger than
            // the body shrink alone.
            head.xScale = 1.4f;
            head.yScale = 1.4f;
            head.zScale = 1.4f;
        }

        // 2. Legs from AurochsGait.SPEC.
        legs.pose(phase, amt, run);
    }
}
