package com.weltatix.primitivecraft.client.jungle;

import com.weltatix.primitivecraft.client.model.EryopsMesh;
import com.weltatix.primitivecraft.client.model.HerdLegs;
import com.weltatix.primitivecraft.entity.herd.GaitSpec;
import com.weltatix.primitivecraft.entity.herd.gait.EryopsGait;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshTransformer;
import net.minecraft.util.Mth;

/**
 * Eryops: legs driven by {@link EryopsGait#SPEC} through {@link HerdLegs}; {@code tell}
 * crouches the body and puffs the throat pouch, {@code bite} drops the snout and opens
 * the jaw, the body yaw leans the head, and in water the legs blend into a swim pose
 * under a side-to-side tail sway.
 */
public class EryopsModel extends EntityModel<EryopsRenderer.State> {

    /**
     * Peak head yaw from the walk sway, in radians, at full gait amount on land.
     */
    private static final float SWAY = 0.12F;
    /**
     * Body drop at full tell, in model units; body.y grows downward, so the tell lowers the body.
     */
    private static final float CROUCH = 1.5F;

    // Tail droop weights toward the tip, and swim leg poses.
    private static final float[] TAIL_DROOP = {0.10F, 0.06F, 0.04F};
    /**
     * Columns match legParts order {upper, lower, foot}, and each value is the pitch a segment
     * reaches at swim 1.
     */
    private static final float[][] SWIM_LEGS = {{1.2F, -0.3F, 0.2F}, {1.4F, -0.2F, 0.2F}}; // front, rear {upper,lower,foot}

    private final ModelPart body;
    private final ModelPart head;
    private final ModelPart jaw;
    private final ModelPart throat;
    private final ModelPart[] tail = new ModelPart[3];
    private final HerdLegs legs;
    private final GaitSpec.Leg[] legSpecs;
    /**
     * Rows follow the order of EryopsGait.SPEC.legs(), so legSpecs[i] and legParts[i] always
     * describe the same leg.
     */
    private final ModelPart[][] legParts; // [leg][upper, lower, foot]

    public EryopsModel(ModelPart root) {
        super(root);
        this.body = root.getChild("body");
        this.head = body.getChild("head");
        this.jaw = head.getChild("jaw");
        this.throat = jaw.getChild("throat");
        this.tail[0] = body.getChild("tail1");
        for (int i = 1; i < 3; i++) {
            // Each tail segment is the child of the one before, so per-segment rotations add up
            // along the chain toward the tip.
            tail[i] = tail[i - 1].getChild("tail" + (i + 1));
        }
        this.legs = new HerdLegs(EryopsGait.SPEC, body);
        this.legSpecs = EryopsGait.SPEC.legs();
        this.legParts = new ModelPart[legSpecs.length][3];
        for (int i = 0; i < legSpecs.length; i++) {
            String n = legSpecs[i].name();
            ModelPart upper = body.getChild(n + "_upper");
            ModelPart lower = upper.getChild(n + "_lower");
            // The upper, lower and foot parts are looked up by name from the spec, so the mesh
            // must use the "<leg>_upper/_lower/_foot" names or getChild fails here.
            legParts[i] = new ModelPart[]{upper, lower, lower.getChild(n + "_foot")};
        }
    }

    /** Eryops is drawn at 1.42 times unit scale. */
    public static LayerDefinition createBodyLayer() {
        return LayerDefinition.create(EryopsMesh.create(), 256, 128).apply(MeshTransformer.scaling(1.42F));
    }

    @Override
    public void setupAnim(EryopsRenderer.State s) {
        super.setupAnim(s);
        float tau = Mth.TWO_PI;
        float age = s.ageInTicks;
        float amount = s.amount;
        float tell = s.tell;
        float gape = s.bite;
        float swim = s.swim;       // 1 in water, 0 on land
        float walk = 1.0F - swim;  // ground gait share

        // --- Ground locomotion: counter-phased sway, faded out in water ---
        float sway = SWAY * amount * walk * Mth.sin(tau * s.phase);
        // The bob runs at twice the sway frequency, so there is one bob for each footfall of the
        // left/right sway.
        body.y += 0.3F * amount * walk * Mth.sin(tau * 2.0F * s.phase) + CROUCH * tell;
        head.yRot -= sway + 0.04F * Mth.sin(age * 0.05F) * (1.0F - tell);

        // --- Snout drops on the tell and the bite ---
        head.xRot += -0.18F * tell - 0.30F * gape;

        // --- Tail: ground counter-sway the other way from the head, or a water-snake sway in the swim ---
        for (int i = 0; i < 3; i++) {
            // The minus sign turns the tail against the head, and the factor rises with i (0.9,
            // 1.2, 1.5), so the tip swings widest.
            tail[i].yRot += -sway * (0.9F + 0.3F * i)
                    + 0.3F * swim * Mth.sin(age * 0.35F - i * 0.9F);
            // Droop is scaled by walk, so in water the tail straightens out to follow the swim
            // sway.
            tail[i].xRot -= TAIL_DROOP[i] * walk;
        }

        // --- Lower jaw opens for the tell and the bite ---
        jaw.xRot += 0.18F * tell + 0.85F * gape;

        // --- Throat puff: pouch inflates while telling, pulsing ---
        float beat = 0.5F + 0.5F * Mth.sin(age * 0.9F);
        // Width grows steadily with the tell, while height pulses with beat; at tell 1 the pouch
        // height ranges from 1.0 to 2.6.
        throat.xScale = 1.0F + 0.20F * tell;
        throat.yScale = 1.0F + 1.6F * tell * beat;

        // --- Turn lean: yaw the head toward the body turn. Never lean mid-bite. ---
        head.yRot += Mth.clamp(s.yRot, -35.0F, 35.0F) * Mth.DEG_TO_RAD * 0.4F * (1.0F - gape);

        // --- Walk legs are always posed, then blended toward the swim pose ---
        legs.pose(s.phase, amount * walk, s.run);
        for (int i = 0; i < legSpecs.length; i++) {
            // Front and rear are told apart only by "front" appearing in the leg name; any other
            // leg takes the rear swim pose.
            boolean front = legSpecs[i].name().contains("front");
            float[] target = SWIM_LEGS[front ? 0 : 1];
            ModelPart[] lp = legParts[i];
            // Blend each segment's pitch toward the swim pose.
            for (int p = 0; p < 3; p++) {
                // A linear blend by swim: at swim 0 the pose stays as walked, and at swim 1 it is
                // exactly the target.
                lp[p].xRot += (target[p] - lp[p].xRot) * swim;
            }
            // In water the upper leg's z is pulled back to the hip.
            float hip = legSpecs[i].hipZ();
            // Moves the upper leg's z toward hipZ by walk, so at swim 1 it sits on the hip.
            lp[0].z = hip + (lp[0].z - hip) * walk;
        }
    }
}
