/*
 * Poses a trilobite whose eight thorax segments and pygidium hang in a chain under the cephalon,
 * so each segment's added curl stacks on its parents' rotation. A roll weight from the render
 * state lifts and pitches the cephalon, curls the chain, fades the walking gait and tucks every
 * leg. At roll 0 only a walking bob and a small wave travelling down the thorax remain.
 */
package com.weltatix.primitivecraft.client.shell;

import com.weltatix.primitivecraft.client.model.InsectLegs;
import com.weltatix.primitivecraft.client.model.IsotelusMesh;
import com.weltatix.primitivecraft.entity.fauna.gait.IsotelusGait;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;

/**
 * Trilobite: cephalon, eight chained thorax segments and pygidium over
 * InsectLegs. Rolling up lifts and pitches the head, curls every segment
 * and tucks the legs.
 */
public class IsotelusModel extends EntityModel<IsotelusRenderer.State> {
    private static final float ROLL_CURL = -0.34f;
    private static final float ROLL_PITCH = 1.05f;
    private static final float ROLL_LIFT = 3.5f;
    private static final float TUCK_LIFT = 3.0f;

    private final ModelPart cephalon;
    private final ModelPart[] thorax = new ModelPart[8];
    private final ModelPart pygidium;
    private final InsectLegs legs;
    private final java.util.Map<String, float[]> plant = new java.util.HashMap<>();

    public IsotelusModel(ModelPart root) {
        super(root);
        cephalon = root.getChild("cephalon");
        ModelPart parent = cephalon;
        // Each segment is looked up as a child of the previous one, t1 under the cephalon through
        // t8, with the pygidium under t8.
        for (int k = 0; k < 8; k++) {
            thorax[k] = parent.getChild("t" + (k + 1));
            parent = thorax[k];
        }
        pygidium = parent.getChild("pygidium");
        legs = new InsectLegs(IsotelusGait.SPEC, root);
    }

    public static LayerDefinition createBodyLayer() {
        return LayerDefinition.create(IsotelusMesh.create(), 64, 64);
    }

    @Override
    public void setupAnim(IsotelusRenderer.State state) {
        super.setupAnim(state);
        float age = state.ageInTicks;
        float roll = state.roll;

        cephalon.y += 0.10f * state.amount * net.minecraft.util.Mth.sin(
                4.0f * (float) Math.PI * state.phase) - ROLL_LIFT * roll;
        cephalon.xRot += ROLL_PITCH * roll;

        for (int k = 0; k < thorax.length; k++) {
            // The curl stacks: at roll = 1 eight segments add -0.34 each (-2.72 rad), and the
            // pygidium adds 1.6 times that (about -0.54), for roughly -3.26 rad along the chain.
            // The wave term lags by 0.6 per segment and fades out as roll reaches 1.
            thorax[k].xRot += ROLL_CURL * roll
                    + 0.02f * net.minecraft.util.Mth.sin(age * 0.1f - k * 0.6f)
                    * (1.0f - roll);
        }
        pygidium.xRot += ROLL_CURL * roll * 1.6f;
        plant.clear();
        if (roll > 0.0f) {
            // At roll = 1 every leg gets {0, 3.0}, while the stepping amount passed below drops to
            // zero.
            float[] tuck = {0.0f, TUCK_LIFT * roll};
            for (com.weltatix.primitivecraft.entity.fauna.InsectGait.Leg leg
                    : IsotelusGait.SPEC.legs()) {
                plant.put(leg.name(), tuck);
            }
        }
        legs.pose(state.phase, state.amount * (1.0f - roll), state.run, plant);
    }
}
