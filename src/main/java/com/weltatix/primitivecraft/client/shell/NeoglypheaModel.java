/*
 * Animates the body from three weights in the render state. Threat raises and spreads the clawed
 * arms, a lash progress value becomes a single strike pulse, and flip curls the abdomen and tucks
 * the legs. The abdomen is a chain of six segments ending in the tail fan, so the per-segment curl
 * builds up along it. A side sign mirrors the arms, antennae and antennules left and right, and
 * the walking legs go through InsectLegs with stepping scaled down as flip grows.
 */
package com.weltatix.primitivecraft.client.shell;

import com.weltatix.primitivecraft.client.model.InsectLegs;
import com.weltatix.primitivecraft.client.model.NeoglypheaMesh;
import com.weltatix.primitivecraft.entity.fauna.gait.NeoglypheaGait;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;

/**
 * Neoglyphea: InsectLegs walking legs under a body with a six-part abdomen
 * ending in the tail fan, clawed arms, antennae and antennules. Threat raises
 * the arms, a lash strikes with them, and a flip curls the abdomen and tucks
 * the legs.
 */
public class NeoglypheaModel extends EntityModel<NeoglypheaRenderer.State> {
    /**
     * Added to each of the six segments and to the tail fan: at flip = 1 this sums to 7 × -0.42 =
     * -2.94 rad along the chain.
     */
    private static final float FLIP_CURL = -0.42f;
    private static final float FLIP_TUCK_LIFT = 2.5f;
    private static final float FLIP_TUCK_DZ = 2.0f;
    private static final String[] SIDES = {"left", "right"};

    private final ModelPart body;
    private final ModelPart[] segs = new ModelPart[6];
    private final ModelPart tailFan;
    private final ModelPart[] arm = new ModelPart[2];
    private final ModelPart[] forearm = new ModelPart[2];
    private final ModelPart[] dactyl = new ModelPart[2];
    private final ModelPart[] antenna = new ModelPart[2];
    private final ModelPart[] whip = new ModelPart[2];
    private final ModelPart[] antennule = new ModelPart[2];
    private final InsectLegs legs;
    private final java.util.Map<String, float[]> plant = new java.util.HashMap<>();

    public NeoglypheaModel(ModelPart root) {
        super(root);
        body = root.getChild("body");
        ModelPart parent = body;
        // Each segment is the child of the previous one, seg1 under the body through seg6, with
        // the tail fan under seg6.
        for (int k = 0; k < 6; k++) {
            segs[k] = parent.getChild("seg" + (k + 1));
            parent = segs[k];
        }
        tailFan = parent.getChild("tail_fan");
        for (int i = 0; i < 2; i++) {
            arm[i] = body.getChild(SIDES[i] + "_arm");
            forearm[i] = arm[i].getChild(SIDES[i] + "_forearm");
            dactyl[i] = forearm[i].getChild(SIDES[i] + "_dactyl");
            antenna[i] = body.getChild(SIDES[i] + "_antenna");
            whip[i] = antenna[i].getChild(SIDES[i] + "_antenna_whip");
            antennule[i] = body.getChild(SIDES[i] + "_antennule");
        }
        legs = new InsectLegs(NeoglypheaGait.SPEC, root);
    }

    public static LayerDefinition createBodyLayer() {
        return LayerDefinition.create(NeoglypheaMesh.create(), 128, 64);
    }

    @Override
    public void setupAnim(NeoglypheaRenderer.State state) {
        super.setupAnim(state);
        float age = state.ageInTicks;
        float threat = state.threat, flip = state.flip;
        // strike is sin(π·lash): 0 at lash 0 and 1 and peaking at 1 when lash = 0.5, so one lash
        // gives one rise and fall; lash at or below 0 gives none.
        float strike = (state.lash > 0.0f)
                ? net.minecraft.util.Mth.sin((float) Math.PI * state.lash) : 0.0f;
        float yaw = net.minecraft.util.Mth.clamp(state.yRot, -40.0f, 40.0f)
                * (float) (Math.PI / 180f);

        body.y += 0.20f * state.amount * net.minecraft.util.Mth.sin(
                4.0f * (float) Math.PI * state.phase) - 1.5f * threat - 1.5f * flip;
        body.xRot += -0.15f * threat + 0.10f * strike + 0.2f * flip;

        for (int k = 0; k < 6; k++) {
            segs[k].xRot += 0.03f * net.minecraft.util.Mth.sin(age * 0.08f - k * 0.5f)
                    + FLIP_CURL * flip - 0.05f * threat;
        }
        tailFan.xRot += 0.05f * net.minecraft.util.Mth.sin(age * 0.08f - 3.0f) + FLIP_CURL * flip;

        for (int i = 0; i < 2; i++) {
            float side = (i == 0) ? 1 : -1;
            // At threat = 1 with no strike the arm pitches -1.0 rad; at the strike peak it comes
            // back to about -0.1, swinging the raised arms down.
            arm[i].xRot += -1.0f * threat + 0.9f * strike - 0.3f * flip
                    + 0.04f * net.minecraft.util.Mth.sin(age * 0.07f + side);
            // The yaw term is not mirrored, so both arms turn together toward the look.
            arm[i].yRot += side * (0.55f * threat - 0.25f * strike - 0.35f * flip) + yaw * 0.2f;
            forearm[i].xRot += 0.35f * threat - 0.30f * strike;
            // dactyls close under threat and open again during a strike
            dactyl[i].xRot += 0.6f * threat * (1.0f - strike);

            float sway = net.minecraft.util.Mth.sin(age * 0.17f + side) * 0.14f
                    + net.minecraft.util.Mth.sin(age * 0.41f + 2 * side) * 0.06f;
            // Idle sway fades out under threat while a fixed turn fades in, and flip adds a
            // further 0.5 rad; side gives each antenna the opposite sign.
            antenna[i].yRot += side * sway * (1.0f - threat) - side * 0.25f * threat + side * 0.5f * flip;
            antenna[i].xRot += 0.06f * net.minecraft.util.Mth.sin(age * 0.13f + side) - 0.25f * threat;
            whip[i].xRot += 0.10f * net.minecraft.util.Mth.sin(age * 0.23f + side);
            antennule[i].yRot += side * 0.15f * net.minecraft.util.Mth.sin(age * 0.5f + side);
        }
        // Cleared every frame so legs go back to normal stepping once flip returns to zero.
        plant.clear();
        if (flip > 0.0f) {
            // At flip = 1 every leg gets {2.0, 2.5}, and the stepping amount passed below becomes
            // zero.
            float[] tuck = {FLIP_TUCK_DZ * flip, FLIP_TUCK_LIFT * flip};
            for (com.weltatix.primitivecraft.entity.fauna.InsectGait.Leg leg
                    : NeoglypheaGait.SPEC.legs()) {
                plant.put(leg.name(), tuck);
            }
        }
        legs.pose(state.phase, state.amount * (1.0f - flip), state.run, plant);
    }
}
