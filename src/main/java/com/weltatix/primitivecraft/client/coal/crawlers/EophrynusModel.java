package com.weltatix.primitivecraft.client.coal.crawlers;

import com.weltatix.primitivecraft.client.model.EophrynusMesh;
import com.weltatix.primitivecraft.client.model.InsectLegs;
import com.weltatix.primitivecraft.entity.fauna.InsectGait;
import com.weltatix.primitivecraft.entity.fauna.gait.EophrynusGait;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.util.Mth;

/** Eophrynus model posing: body, swaying abdomen and tell/leap overrides. */
public class EophrynusModel extends EntityModel<EophrynusRenderer.State> {

    /** Body drop while buried, in model pixels. */
    private static final float BURY = 3.2F;
    /** Body rise under the tell, in model pixels. */
    private static final float RISE = 1.5F;
    /** Leg plant offsets during the tell / leap. */
    private static final float[] TELL_LEGS = {-2.5F, 4.5F};
    private static final float[] LEAP_LEGS = {-2.0F, 2.5F};

    private final ModelPart body;
    private final ModelPart abdomen;
    private final ModelPart[] palp = new ModelPart[2];
    private final InsectLegs legs;
    /**
     * Reused every frame and cleared before filling to avoid allocating a new map per frame.
     */
    private final Map<String, float[]> plant = new HashMap<>();

    public EophrynusModel(ModelPart root) {
        super(root);
        this.body = root.getChild("body");
        this.abdomen = this.body.getChild("abdomen");
        this.palp[0] = this.body.getChild("left_palp");
        this.palp[1] = this.body.getChild("right_palp");
        this.legs = new InsectLegs(EophrynusGait.SPEC, root);
    }

    public static LayerDefinition createBodyLayer() {
        return LayerDefinition.create(EophrynusMesh.create(), 64, 64);
    }

    @Override
    public void setupAnim(EophrynusRenderer.State state) {
        super.setupAnim(state);
        // All offsets below are added with += after the base setupAnim, so they stack on the
        // part's default pose rather than replacing it.
        float age = state.ageInTicks;
        float bury = state.bury;
        float tell = state.tell;
        float leap = state.leap;
        float walk = state.amount * (1.0F - state.run);

        // Walking gait bob, lowered into bury and raised on the rear-up.
        body.y += 0.12F * walk * Mth.cos(12.566371F * state.phase);
        // Bury and tell act in opposite directions, so a full bury drops the body 3.2 pixels while
        // a full tell raises it 1.5.
        body.y += BURY * bury - RISE * tell;
        body.xRot += -0.2F * tell - 0.15F * leap;
        // Limited head-tracking turns the whole body.
        body.yRot += Mth.clamp(state.yRot, -40.0F, 40.0F) * Mth.DEG_TO_RAD * 0.3F;

        // Gentle abdomen sway; under the tell it flags side to side.
        abdomen.xRot += 0.04F * Mth.sin(age * 0.12F) + 0.08F * tell * Mth.sin(age * 1.6F);

        // Pedipalps raise on the rear-up and leap, lower while buried, and flutter a little.
        for (int i = 0; i < 2; i++) {
            // The sign flips the phase offset and yaw direction so the two palps mirror each
            // other.
            float side = i == 0 ? 1.0F : -1.0F;
            palp[i].xRot += -0.9F * tell - 0.5F * leap
                    + 0.06F * Mth.sin(age * 0.2F + side) - 0.3F * bury;
            palp[i].yRot += side * 0.35F * tell;
        }

        // Procedural legs: every leg plants for the leap, the front pair for the tell.
        plant.clear();
        // Leap takes precedence over tell, and with both at zero the plant map stays empty so the
        // gait runs freely.
        for (InsectGait.Leg leg : EophrynusGait.SPEC.legs()) {
            if (leap > 0.0F) {
                plant.put(leg.name(), new float[] {LEAP_LEGS[0] * leap, LEAP_LEGS[1] * leap});
            } else if (tell > 0.0F && leg.name().endsWith("first")) {
                plant.put(leg.name(), new float[] {TELL_LEGS[0] * tell, TELL_LEGS[1] * tell});
            }
        }
        // Stride fades out as bury or leap rises; at bury 0.5 and leap 0.5 a full stride is scaled
        // to 0.25.
        legs.pose(state.phase, state.amount * (1.0F - bury) * (1.0F - leap), state.run, plant);
    }
}
