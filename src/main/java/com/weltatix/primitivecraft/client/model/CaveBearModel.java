package com.weltatix.primitivecraft.client.model;

import com.weltatix.primitivecraft.client.CaveBearRenderer;
import com.weltatix.primitivecraft.entity.herd.GaitSpec;
import com.weltatix.primitivecraft.entity.herd.gait.CaveBearGait;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshTransformer;
import net.minecraft.util.Mth;

/**
 * Cave Bear pose code. Legs are driven by {@link HerdLegs} from
 * CaveBearGait; leg→part mapping is by the spec's own names (the mesh
 * names parts to match: {@code left_front_upper} + {@code left_front_lower}
 * + foot).
 *
 * <p>On top of the gait the bear can stand on its hind legs, sleep, and
 * swipe with its right foreleg while the head yaws a little into the swipe.
 */
public class CaveBearModel extends EntityModel<CaveBearRenderer.State> {

    // --- tuning --------------------------------------------------------
    private static final float REAR = 1.15f;      // standing-up-on-hind-legs pitch on the torso
    /**
     * These must equal the hind leg pivot in CaveBearMesh; otherwise standing slides the rear
     * instead of keeping it planted.
     */
    private static final float HIP_Y = 1.0f;      // mesh pivot height/depth the rear
    private static final float HIP_Z = 9.0f;      // rotation orbits around
    private static final float SLEEP_DROP = 7.0f; // descent when fully asleep
    /**
     * Target xRot values for the upper, lower and foot parts, in that order, and the order blend
     * expects.
     */
    private static final float[] STAND_FRONT = {0.6f, -0.9f, 0.5f};   // paws raised
    private static final float[] SLEEP_FRONT = {-1.4f, 0.0f, 1.4f};   // forelegs folded
    private static final float[] SLEEP_HIND = {-1.1f, 2.2f, -1.1f};   // hind legs tucked in

    private final ModelPart body;
    private final ModelPart neck;
    private final ModelPart head;
    private final ModelPart jaw;
    private final ModelPart leftEar;
    private final HerdLegs legs;
    private final ModelPart[][] legParts;
    private final boolean[] front;
    private final int rightFront;

    public CaveBearModel(ModelPart root) {
        super(root);
        this.body = root.getChild("body");
        this.neck = body.getChild("neck");
        this.head = neck.getChild("head");
        this.jaw = head.getChild("jaw");
        this.leftEar = head.getChild("left_ear");

        this.legs = new HerdLegs(CaveBearGait.SPEC, body);
        GaitSpec.Leg[] specLegs = CaveBearGait.SPEC.legs();
        this.legParts = new ModelPart[specLegs.length][];
        this.front = new boolean[specLegs.length];
        // If the spec has no leg named right_front, the swipe falls back to leg 0.
        int rf = 0;
        for (int i = 0; i < specLegs.length; i++) {
            String name = specLegs[i].name();
            ModelPart upper = body.getChild(name + "_upper");
            ModelPart lower = upper.getChild(name + "_lower");
            legParts[i] = new ModelPart[]{upper, lower, lower.getChild(name + "_foot")};
            front[i] = name.contains("front");
            if (name.equals("right_front")) rf = i;  // the swiping leg
        }
        this.rightFront = rf;
    }

    public static LayerDefinition createBodyLayer() {
        return LayerDefinition.create(CaveBearMesh.create(),
                CaveBearMesh.TEXTURE_WIDTH, CaveBearMesh.TEXTURE_HEIGHT);
    }

    /** Cub: the same mesh scaled by half. */
    public static LayerDefinition createCubLayer() {
        return createBodyLayer().apply(MeshTransformer.scaling(0.5f));
    }

    @Override
    public void setupAnim(CaveBearRenderer.State s) {
        super.setupAnim(s);
        float t = s.ageInTicks;
        final float tau = (float) (Math.PI * 2);
        float phase = s.phase;
        float stand = s.stand;
        float sleep = s.sleep;
        // Standing fades out the gait amounts, so a standing bear neither bobs nor sways with its
        // stride.
        float walk = s.amount * (1f - s.run) * (1f - stand);
        float run = s.amount * s.run * (1f - stand);

        // Body bob and head sway keyed to the gait phase.
        body.y += walk * 0.35f * Mth.cos(tau * 2 * phase)
                + run * (0.9f * Mth.sin(tau * phase) + 0.6f);
        body.xRot += 0.07f * run * Mth.cos(tau * phase);
        neck.yRot += walk * 0.12f * Mth.sin(tau * phase);
        neck.xRot += walk * (0.05f * Mth.sin(tau * 2 * phase + 0.6f) + 0.10f);  // head dips to sniff
        head.zRot -= walk * 0.06f * Mth.sin(tau * phase);

        // Stand up on the hind legs: pitch about the hip pivot so the rear
        // stays planted while the torso rises.
        float a = -REAR * stand;
        body.xRot += a;
        // Moves the pivot by the offset that rotating the hip point (HIP_Y, HIP_Z) through angle a
        // produces, so the hip stays fixed; at a = 0 both corrections are zero.
        body.y += HIP_Y - (HIP_Y * Mth.cos(a) - HIP_Z * Mth.sin(a));
        body.z += HIP_Z - (HIP_Y * Mth.sin(a) + HIP_Z * Mth.cos(a));
        neck.xRot += 0.55f * stand;
        head.xRot += 0.35f * stand;
        jaw.xRot += 0.45f * stand * Math.max(0f, Mth.sin(t * 0.3f)); // intermittent roar

        // Sleep: lie down, head lowered.
        body.y += SLEEP_DROP * sleep;
        neck.xRot += 0.45f * sleep;
        head.xRot += 0.10f * sleep;
        neck.xRot += 0.04f * Mth.sin(t * 0.06f) * sleep;  // slow breathing
        // Raising the sine to the 20th power leaves it near zero most of the time with a brief
        // peak, giving an occasional ear flick; the max keeps the power real.
        leftEar.zRot += 0.30f * (float) Math.pow(Math.max(0f, Mth.sin(t * 0.12f + 1f)), 20);

        // Head tracking (ease to nothing while asleep).
        float yClamp = Mth.clamp(s.yRot, -45f, 45f);
        float xClamp = Mth.clamp(s.xRot, -30f, 30f);
        // Converts degrees to radians and scales by 1 − sleep, so tracking is gone when fully
        // asleep.
        float k = (1f - sleep) * (float) (Math.PI / 180.0);
        neck.yRot += yClamp * k * 0.5f;
        head.yRot += yClamp * k * 0.4f;
        head.xRot += xClamp * k * 0.5f;

        if (s.isBaby) {
            // Cub gets an oversized head.
            head.xScale = 1.35f; head.yScale = 1.35f; head.zScale = 1.35f;
        }

        // Gait posing has to come before the blends, because blend lerps away from whatever xRot
        // the gait just set.
        legs.pose(phase, s.amount, s.run);

        // Blend the leg chains toward the standing and sleeping poses.
        for (int i = 0; i < legParts.length; i++) {
            // Standing affects only the front legs; the hind legs keep the gait pose to carry the
            // weight.
            if (front[i] && stand > 0f) blend(legParts[i], STAND_FRONT, stand);
            if (sleep > 0f) blend(legParts[i], front[i] ? SLEEP_FRONT : SLEEP_HIND, sleep);
        }

        // Paw swipe with the right foreleg, following a half sine over the swipe.
        if (s.swipe > 0f) {
            // s.swipe counts down from 1 to 0, so pull rises from 0 to 1 at the midpoint and falls
            // back to 0: a single half sine.
            float pull = Mth.sin((float) Math.PI * (1f - s.swipe));
            legParts[rightFront][0].xRot -= 1.1f * pull;   // sweep forward
            legParts[rightFront][0].zRot -= 0.5f * pull;   // out toward the target
            legParts[rightFront][1].xRot += 0.5f * pull;
            head.yRot += 0.25f * pull;
        }
    }

    /** Lerp a 3-bone chain toward a target pose by alpha. */
    private void blend(ModelPart[] leg, float[] target, float alpha) {
        for (int k = 0; k < 3; k++) {
            // Only xRot is blended; yRot and zRot from the gait or the swipe are left alone.
            leg[k].xRot = Mth.lerp(alpha, leg[k].xRot, target[k]);
        }
    }
}
