/*
 * Animates the crab each frame from blend weights in the render state (tell, grip, rest, climb and
 * carrying), layered on the walking gait. The shell bobs and pitches, the antennae and eyestalks
 * react, the two claw arms take different poses, and the legs are posed through InsectLegs with an
 * optional per-leg tuck. The renderer reads body, smallArm and smallClaw to place the held item,
 * so those parts carry the pose set here.
 */
package com.weltatix.primitivecraft.client.shell;

import com.weltatix.primitivecraft.client.model.CoconutCrabMesh;
import com.weltatix.primitivecraft.client.model.InsectLegs;
import com.weltatix.primitivecraft.entity.fauna.gait.CoconutCrabGait;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;

/**
 * Coconut crab: body with abdomen, eyestalks, antennae and a large and a
 * small claw arm over InsectLegs; climbing and resting tuck the legs in.
 */
public class CoconutCrabModel extends EntityModel<CoconutCrabRenderer.State> {
    /**
     * Radians of shell pitch at climb = 1, about 72°.
     */
    private static final float CLIMB_PITCH = 1.25f;
    /**
     * This value and TUCK_LIFT are scaled by climb into the per-leg tuck offsets handed to
     * InsectLegs.
     */
    private static final float TUCK_DZ = -1.5f;
    private static final float TUCK_LIFT = 3.0f;
    private static final String[] SIDES = {"left", "right"};

    private final ModelPart body;
    private final ModelPart abdomen;
    private final ModelPart[] eyestalk = new ModelPart[2];
    private final ModelPart[] antenna = new ModelPart[2];
    private final ModelPart[] antennaTip = new ModelPart[2];
    // [0] large claw arm, [1] small claw arm
    private final ModelPart[] arm = new ModelPart[2];
    private final ModelPart[] claw = new ModelPart[2];
    private final ModelPart[] finger = new ModelPart[2];
    private final InsectLegs legs;
    /**
     * A reused map of per-leg overrides for InsectLegs. It is cleared every frame so a tuck from
     * an earlier frame does not linger once climb and rest return to zero.
     */
    private final java.util.Map<String, float[]> plant = new java.util.HashMap<>();

    public CoconutCrabModel(ModelPart root) {
        super(root);
        body = root.getChild("body");
        abdomen = body.getChild("abdomen");
        for (int i = 0; i < 2; i++) {
            eyestalk[i] = body.getChild(SIDES[i] + "_eyestalk");
            antenna[i] = body.getChild(SIDES[i] + "_antenna");
            antennaTip[i] = antenna[i].getChild(SIDES[i] + "_antenna_tip");
            arm[i] = body.getChild(SIDES[i] + "_arm");
            claw[i] = arm[i].getChild(SIDES[i] + "_claw");
            finger[i] = claw[i].getChild(SIDES[i] + "_finger");
        }
        legs = new InsectLegs(CoconutCrabGait.SPEC, root);
    }

    public static LayerDefinition createBodyLayer() {
        return LayerDefinition.create(CoconutCrabMesh.create(), 64, 64);
    }

    public ModelPart body() {
        return body;
    }

    /** The small claw arm; the held item layer anchors on it. */
    public ModelPart smallArm() {
        return arm[1];
    }

    public ModelPart smallClaw() {
        return claw[1];
    }

    @Override
    public void setupAnim(CoconutCrabRenderer.State state) {
        super.setupAnim(state);
        float age = state.ageInTicks;
        float tell = state.tell, grip = state.grip;
        float climb = state.climb, rest = state.rest;
        // Turned into 0 or 1 so the flag blends arithmetically like the other weights.
        float carry = state.carrying ? 1.0f : 0.0f;
        float yaw = net.minecraft.util.Mth.clamp(state.yRot, -40.0f, 40.0f)
                * (float) (Math.PI / 180f);

        // Shell: walking bob; climbing pitches the front up
        float walk = state.amount * (1.0f - climb);
        // sin(4π·phase) bobs twice for each unit of phase; rest lowers y by 2 and tell raises it
        // by 1 at full weight.
        body.y += 0.30f * walk * net.minecraft.util.Mth.sin(4.0f * (float) Math.PI * state.phase)
                + 2.0f * rest - 1.0f * tell;
        body.xRot += -CLIMB_PITCH * climb - 0.1f * tell;
        body.yRot += 0.06f * grip * net.minecraft.util.Mth.sin(age * 0.9f);

        abdomen.xRot += 0.05f * net.minecraft.util.Mth.sin(age * 0.07f);

        for (int i = 0; i < 2; i++) {
            float side = (i == 0) ? 1 : -1;
            float big = (i == 0) ? 1 : 0; // 1 for the large claw
            float sway = net.minecraft.util.Mth.sin(age * 0.19f + side) * 0.12f
                    + net.minecraft.util.Mth.sin(age * 0.47f + 2 * side) * 0.05f;
            antenna[i].yRot += side * sway * (1.0f - rest);
            antenna[i].xRot += 0.08f * net.minecraft.util.Mth.sin(age * 0.15f + side) + 0.35f * rest;
            antennaTip[i].xRot += 0.12f * net.minecraft.util.Mth.sin(age * 0.27f + side);

            eyestalk[i].xRot += 0.6f * rest;

            // Large claw rises on the tell; the small arm tucks in while
            // carrying; both settle at rest
            arm[i].xRot += -0.9f * tell * big + 0.25f * grip + 0.3f * rest
                    - 0.35f * carry * (1.0f - big);
            // side mirrors the spread for left and right, while the yaw term is not mirrored, so
            // both arms turn together toward the look.
            arm[i].yRot += side * (0.25f * tell * big - 0.2f * grip + 0.35f * rest)
                    + yaw * 0.2f;
            claw[i].xRot += 0.4f * tell * big - 0.15f * grip;
            claw[i].yRot += side * 0.25f * rest - side * 0.3f * carry * (1.0f - big);
            // fingers twitch idly; the large claw gapes during the tell with
            // a clicking pulse
            float click = 0.25f * Math.max(0.0f, net.minecraft.util.Mth.sin(age * 0.9f)) * tell;
            finger[i].xRot += -(0.10f + 0.06f * net.minecraft.util.Mth.sin(age * 0.13f)) * (1.0f - rest)
                    - (0.85f * tell - click) * big + 0.05f * grip;
        }
        // Climbing or resting tucks every leg in
        plant.clear();
        if (climb > 0.0f || rest > 0.0f) {
            // One array is shared by every leg. At climb = 1 and rest = 0 it is {-1.5, 3.0}; at
            // rest = 1 and climb = 0 it is {0, -2.0}.
            float[] tuck = {TUCK_DZ * climb, TUCK_LIFT * climb - 2.0f * rest};
            for (com.weltatix.primitivecraft.entity.fauna.InsectGait.Leg leg
                    : CoconutCrabGait.SPEC.legs()) {
                plant.put(leg.name(), tuck);
            }
        }
        // Stepping fades as either pose takes over: amount 1 with climb 0.5 and rest 0.5 gives
        // 0.25.
        legs.pose(state.phase, state.amount * (1.0f - climb) * (1.0f - rest), state.run, plant);
    }
}
