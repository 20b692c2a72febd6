package com.weltatix.primitivecraft.client.coal.reptiles;

import com.weltatix.primitivecraft.client.model.HerdLegs;
import com.weltatix.primitivecraft.entity.coal.reptiles.HylonomusGait;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.util.Mth;

/**
 * Animated Hylonomus model.
 *
 * <ul>
 *   <li>the tell ramp: body raised and pitched, head tilted, tail tip flicking</li>
 *   <li>the snap ramp: body and neck pitched, jaw opened</li>
 *   <li>the tongue, scaled along z (never below a small minimum)</li>
 * </ul>
 *
 * The legs are posed by {@link HerdLegs} from {@link HylonomusGait#SPEC}.
 */
public class HylonomusModel extends EntityModel<HylonomusRenderer.State> {

    /** Segments in the tail chain, base to tip. */
    private static final int TAIL_LENGTH = 3;

    /** Peak walking sway yaw of neck and tail. */
    private static final float SWAY = 0.16f;
    /** Static downward pitch per tail segment. */
    private static final float[] TAIL_DROOP = {0.08f, 0.05f, 0.03f};

    private final ModelPart body;
    private final ModelPart neck;
    private final ModelPart head;
    private final ModelPart jaw;
    private final ModelPart tongue;
    private final ModelPart[] tail = new ModelPart[TAIL_LENGTH];
    private final HerdLegs legs;

    public HylonomusModel(ModelPart root) {
        super(root);
        this.body = root.getChild("body");
        this.neck = body.getChild("neck");
        this.head = neck.getChild("head");
        this.jaw = head.getChild("jaw");
        this.tongue = jaw.getChild("tongue");
        // Part names must match the mesh; the tail chain is nested, each segment a child of the
        // one before, so the lookup walks it.
        tail[0] = body.getChild("tail1");
        for (int k = 1; k < TAIL_LENGTH; k++) {
            tail[k] = tail[k - 1].getChild("tail" + (k + 1));
        }
        this.legs = new HerdLegs(HylonomusGait.SPEC, body);
    }

    public static LayerDefinition createBodyLayer() {
        return LayerDefinition.create(HylonomusMesh.create(), 64, 64);
    }

    @Override
    public void setupAnim(HylonomusRenderer.State state) {
        // The base call resets parts to their default pose, which is why everything below adds
        // deltas instead of setting values.
        super.setupAnim(state);

        float tau = (float) (Math.PI * 2);
        float t = state.ageInTicks;
        float amount = state.amount;
        float tell = state.tell;
        float snap = state.snap;

        // One sway cycle per stride; at amount 0 the sway is zero whatever the phase.
        float sway = SWAY * amount * Mth.sin(tau * state.phase);

        // All writes are deltas on top of the reset pose.

        // Bob twice per stride, scaled by gait amount; raised during the tell.
        body.y += 0.25f * amount * Mth.sin(tau * 2 * state.phase) - 0.6f * tell;
        body.xRot += -0.12f * tell + 0.08f * snap;

        neck.yRot -= sway;
        neck.xRot += -0.15f * tell + 0.2f * snap;
        head.zRot += 0.45f * tell;
        head.xRot += 0.1f * tell - 0.15f * snap;

        // Tail sways against the neck, more toward the tip, with a static droop;
        // the tip flicks during the tell.
        for (int k = 0; k < TAIL_LENGTH; k++) {
            // Segment multipliers grow toward the tip: 0.9, 1.3, 1.7 times the sway.
            tail[k].yRot -= sway * (0.9f + 0.4f * k);
            tail[k].xRot -= TAIL_DROOP[k];
        }
        // Driven by age rather than gait phase, so the flick continues while standing still.
        tail[TAIL_LENGTH - 1].yRot += 0.25f * tell * Mth.sin(t * 0.9f);

        // The tell opens the jaw slightly as well, so a snap during a tell starts from an already
        // parted jaw.
        jaw.xRot += 0.5f * snap + 0.08f * tell;

        // Never scale to zero, so the tongue doesn't pop in.
        tongue.zScale = Math.max(0.05f, state.tongue);

        // Follow the look, damped.
        head.yRot += Mth.clamp(state.yRot, -40f, 40f) * Mth.DEG_TO_RAD * 0.5f;

        // Legs are posed last so the body offsets above are already in place for HerdLegs.
        legs.pose(state.phase, state.amount, state.run);
    }
}
