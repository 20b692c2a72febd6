package com.weltatix.primitivecraft.client.coal.reptiles;

import com.weltatix.primitivecraft.client.model.HerdLegs;
import com.weltatix.primitivecraft.entity.coal.reptiles.PetrolacosaurusGait;
import com.weltatix.primitivecraft.entity.herd.GaitSpec;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.util.Mth;

/**
 * Animated Petrolacosaurus model.
 *
 * <ul>
 *   <li>the walking sway of neck and tail ({@link #SWAY} peak yaw)</li>
 *   <li>the stalk ramp: body lowered by {@link #CROUCH}, neck and head pitched, tail tip
 *       flicking</li>
 *   <li>the pounce ramp: body pitched, tail lifted, jaw opened, legs blended toward
 *       {@link #LEAP_LEGS}</li>
 *   <li>the bite ramp: jaw opened</li>
 * </ul>
 *
 * The walking legs are posed by {@link HerdLegs} from {@link PetrolacosaurusGait#SPEC}.
 */
public class PetrolacosaurusModel extends EntityModel<PetrolacosaurusRenderer.State> {

    /** Segments in the tail chain, base to tip. */
    private static final int TAIL_LENGTH = 3;

    /** Peak walking sway yaw of neck and tail. */
    private static final float SWAY = 0.12f;
    /** Model units the body drops at full stalk. */
    private static final float CROUCH = 1.6f;
    /** Static pitch offset per tail segment. */
    private static final float[] TAIL_LIFT = {-0.05f, 0.04f, 0.06f};

    /**
     * Absolute leap target pitches for upper leg, lower leg and foot: row 0 for legs whose
     * name contains "front", row 1 for the others.
     */
    private static final float[][] LEAP_LEGS = {
            {-0.90f, -0.20f, 0.60f},   // front
            {0.90f, -0.30f, 0.40f},    // hind
    };

    private final ModelPart body;
    private final ModelPart neck;
    private final ModelPart head;
    private final ModelPart jaw;
    private final ModelPart[] tail = new ModelPart[TAIL_LENGTH];
    private final HerdLegs legs;
    private final GaitSpec.Leg[] legSpecs;
    private final ModelPart[][] legParts;

    public PetrolacosaurusModel(ModelPart root) {
        super(root);
        this.body = root.getChild("body");
        this.neck = body.getChild("neck");
        this.head = neck.getChild("head");
        this.jaw = head.getChild("jaw");
        tail[0] = body.getChild("tail1");
        for (int k = 1; k < TAIL_LENGTH; k++) {
            tail[k] = tail[k - 1].getChild("tail" + (k + 1));
        }
        this.legs = new HerdLegs(PetrolacosaurusGait.SPEC, body);
        this.legSpecs = PetrolacosaurusGait.SPEC.legs();
        // Three parts per leg, upper, lower and foot, matching the three columns of LEAP_LEGS.
        this.legParts = new ModelPart[legSpecs.length][3];
        for (int i = 0; i < legSpecs.length; i++) {
            String n = legSpecs[i].name();
            ModelPart upper = body.getChild(n + "_upper");
            ModelPart lower = upper.getChild(n + "_lower");
            // Names must match the mesh: name_upper holds name_lower, which holds name_foot.
            legParts[i] = new ModelPart[]{upper, lower, lower.getChild(n + "_foot")};
        }
    }

    public static LayerDefinition createBodyLayer() {
        return LayerDefinition.create(PetrolacosaurusMesh.create(), 64, 64);
    }

    @Override
    public void setupAnim(PetrolacosaurusRenderer.State state) {
        super.setupAnim(state);

        float tau = (float) (Math.PI * 2);
        float t = state.ageInTicks;
        float amount = state.amount;
        float run = state.run;
        float stalk = state.stalk;
        float pounce = state.pounce;

        float sway = SWAY * amount * Mth.sin(tau * state.phase);

        // All writes are deltas on top of the reset pose.

        // Bob twice per stride, scaled by gait amount, and crouch while stalking.
        body.y += 0.25f * amount * Mth.sin(tau * 2 * state.phase) + CROUCH * stalk;
        body.xRot += -0.35f * pounce;

        // Neck and head pitch in opposition, shaped by stalk, pounce and run.
        neck.yRot -= sway;
        // The neck and head terms mostly cancel, so the head stays nearly level while the neck
        // pitches; at rest neck is -0.25 and head +0.25.
        neck.xRot += -0.25f + 0.30f * stalk + 0.20f * pounce - 0.15f * run;
        head.xRot += 0.25f - 0.30f * stalk - 0.10f * pounce + 0.15f * run;

        // Tail sways against the neck, more toward the tip, lifts on the pounce;
        // the tip flicks while stalking.
        for (int k = 0; k < TAIL_LENGTH; k++) {
            tail[k].yRot -= sway * (0.8f + 0.4f * k);
            tail[k].xRot += TAIL_LIFT[k] + 0.08f * pounce;
        }
        // Age-driven, so the tip keeps flicking during a stationary stalk.
        tail[TAIL_LENGTH - 1].yRot += 0.4f * stalk * Mth.sin(t * 1.1f);

        // Pounce and bite add up, so both at full give 1.15 radians of jaw opening.
        jaw.xRot += 0.60f * pounce + 0.55f * state.bite;

        // Follow the look, damped.
        head.yRot += Mth.clamp(state.yRot, -40f, 40f) * Mth.DEG_TO_RAD * 0.5f;

        // Walking gait, then blend each leg toward its leap pose by the pounce amount.
        legs.pose(state.phase, state.amount, state.run);

        // Must run after legs.pose, because the blend reads the walking pitch it fades away from.
        for (int i = 0; i < legSpecs.length; i++) {
            // Any leg name without "front" takes the hind row, so new leg names need that
            // substring to get front targets.
            float[] target = LEAP_LEGS[legSpecs[i].name().contains("front") ? 0 : 1];
            ModelPart[] parts = legParts[i];
            for (int k = 0; k < 3; k++) {
                // A linear blend: at pounce 0 the walk pose is kept, at pounce 1 the pitch equals
                // the leap target, for example 0.5 blending a walk pitch of 0.2 toward -0.9 gives
                // -0.35.
                parts[k].xRot += (target[k] - parts[k].xRot) * pounce;
            }
        }
    }
}
