package com.weltatix.primitivecraft.client.model;

import com.weltatix.primitivecraft.client.refuge.MegalaniaRenderer;
import com.weltatix.primitivecraft.entity.herd.GaitSpec;
import com.weltatix.primitivecraft.entity.refuge.MegalaniaGait;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.util.Mth;

/**
 * Megalania model: body sway and bob, neck and head counter-motion, tail wag, jaw/pouch/tongue display and
 * strike, and the legs driven by {@link HerdLegs} and blended into a folded pose while swimming.
 */
public class MegalaniaModel extends EntityModel<MegalaniaRenderer.State> {
    /**
     * Peak sway angle in radians at full movement amount.
     */
    private static final float SWAY = 0.10f;
    /**
     * Units the body drops at full tell.
     */
    private static final float CROUCH = 1.5f;
    // Per-segment droop of the tail on the ground, from the base to the tip.
    private static final float[] TAIL_DROOP = {0.12f, 0.06f, 0.04f, 0.03f};
    /**
     * Swimming leg pose in radians, per joint {upper, lower, foot}.
     */
    private static final float[][] SWIM_LEGS = {
            // upper   lower   foot   (x)
            {1.20f, -0.30f, 0.20f},  // front pair
            {1.40f, -0.20f, 0.20f}}; // hind pair

    /**
     * Handles are resolved once in the constructor; a missing child name throws there rather than
     * during animation.
     */
    private final ModelPart body;
    private final ModelPart tongue;
    private final ModelPart head;
    private final ModelPart pouch;
    private final ModelPart jaw;
    private final ModelPart neck;
    private final ModelPart[] tail = new ModelPart[4];
    private final HerdLegs legs;
    private final ModelPart[][] legParts; // per leg: {upper, lower, foot}
    private final GaitSpec.Leg[] legSpecs;

    public MegalaniaModel(ModelPart root) {
        super(root);
        this.body = root.getChild("body");
        this.neck = body.getChild("neck");
        this.head = neck.getChild("head");
        this.jaw = head.getChild("jaw");
        this.pouch = jaw.getChild("pouch");
        this.tongue = jaw.getChild("tongue");
        tail[0] = body.getChild("tail1");
        for (int t = 1; t < tail.length; t++) {
            tail[t] = tail[t - 1].getChild("tail" + (t + 1));
        }
        // HerdLegs poses the same leg parts first; the swim blend below then overrides it.
        this.legs = new HerdLegs(MegalaniaGait.SPEC, body);
        this.legSpecs = MegalaniaGait.SPEC.legs();
        // The model keeps its own handles on every joint so it can blend the legs into the swim pose.
        this.legParts = new ModelPart[legSpecs.length][3];
        // Leg names come from MegalaniaGait.SPEC and must match the names passed to limb() in
        // MegalaniaMesh.
        for (int i = 0; i < legSpecs.length; i++) {
            String name = legSpecs[i].name();
            ModelPart upper = body.getChild(name + "_upper");
            ModelPart lower = upper.getChild(name + "_lower");
            legParts[i] = new ModelPart[]{upper, lower, lower.getChild(name + "_foot")};
        }
    }

    public static LayerDefinition createBodyLayer() {
        return LayerDefinition.create(MegalaniaMesh.create(), MegalaniaMesh.TEXTURE_WIDTH, MegalaniaMesh.TEXTURE_HEIGHT);
    }

    @Override
    public void setupAnim(MegalaniaRenderer.State st) {
        super.setupAnim(st);
        // Time and phase feed sine terms; phase p is in cycles, so TAU * p gives one sway per
        // cycle and TAU * 2 * p gives two bobs per cycle.
        float TAU = (float) (Math.PI * 2), t = st.ageInTicks;
        float mv = st.amount, tell = st.tell, atk = st.bite, swim = st.swim, groundPose = 1f - swim;
        float p = st.phase;

        // Body: sideways sway and vertical bob on the ground, crouching during the tell.
        float bob = SWAY * mv * groundPose * Mth.sin(TAU * p);
        // Bob runs at twice the sway rate, giving one dip per footfall pair; the crouch adds 1.5
        // at full tell.
        body.y += 0.3f * mv * groundPose * Mth.sin(TAU * 2f * p) + CROUCH * tell;

        // Neck: counter-swings the sway with a slow idle drift that fades during the tell.
        neck.yRot -= bob + 0.05f * Mth.sin(t * 0.04f) * (1f - tell);
        neck.xRot += -0.2f * tell - 0.1f * atk;
        // Head pitches with the tell and bite and shakes side to side during the bite.
        head.xRot += 0.1f * tell + 0.25f * atk;
        head.yRot += 0.25f * atk * Mth.sin(t * 1.3f);

        // Tail: the sway, amplified toward the tip, plus an undulation while swimming.
        for (int k = 0; k < 4; k++) {
            // Sway factor is 0.8 at the base; farther segments use 0.6 * (0.8 + 0.3k), for example
            // 0.84 at the tip. Swim waves lag 0.8 rad per segment so the wave travels toward the
            // tip.
            tail[k].yRot += -bob * (0.8f + 0.3f * k) * (k == 0 ? 1f : 0.6f) + 0.25f * swim * Mth.sin(t * 0.4f - k * 0.8f);
            tail[k].xRot -= TAIL_DROOP[k] * groundPose; // droops only when not swimming
        }
        tail[0].yRot += 0.3f * tell * Mth.sin(t * 0.2f);

        // Jaw, pouch, tongue. The jaw only opens during the tell and the bite.
        jaw.xRot += 0.55f * tell + 0.75f * atk;
        pouch.xScale = 1f + 0.3f * tell;
        pouch.yScale = 1f + 1.0f * tell;
        // The tongue state is expected in 0..1 and is used directly as the length scale.
        tongue.zScale = Math.max(0.05f, st.tongue); // keep a minimal length so the tongue never collapses to zero
        tongue.xRot += 0.2f * st.tongue * Mth.sin(t * 2f);

        // Head look, clamped to +/-40 degrees and suppressed during the bite.
        float look = Mth.clamp(st.yRot, -40f, 40f) * Mth.DEG_TO_RAD;
        head.yRot += look * 0.5f * (1f - atk);

        // Legs: walking gait, faded out as the swim weight rises.
        legs.pose(p, mv * groundPose, st.run);

        // Swimming: blend each joint toward its fold pose by the swim weight and pull the hip back to its rest z.
        for (int i = 0; i < legSpecs.length; i++) {
            // The pair is chosen by name substring, so leg names must contain "front" for the
            // front fold.
            float[] fold = SWIM_LEGS[legSpecs[i].name().contains("front") ? 0 : 1];
            ModelPart[] jp = legParts[i];
            for (int j = 0; j < 3; j++) {
                // Lerp toward the fold: at swim 1 the joint equals the fold angle, at 0 the gait
                // pose stays.
                jp[j].xRot += (fold[j] - jp[j].xRot) * swim;
            }
            float hipZ = legSpecs[i].hipZ();
            // Scales the gait's hip z offset by groundPose, so a swimming leg returns to hipZ.
            jp[0].z = hipZ + (jp[0].z - hipZ) * groundPose;
        }
    }
}
