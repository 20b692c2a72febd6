package com.weltatix.primitivecraft.client.coal.reptiles;

import com.weltatix.primitivecraft.client.model.HerdLegs;
import com.weltatix.primitivecraft.entity.coal.reptiles.IanthasaurusGait;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.util.Mth;

/**
 * Animated Ianthasaurus model.
 *
 * <ul>
 *   <li>the walking sway of neck and tail ({@link #SWAY} peak yaw)</li>
 *   <li>the display ramp: body rolled and head turned toward a side, neck raised,
 *       jaw opened, and the flushed sail swapped in</li>
 *   <li>the bask ramp: body lowered by {@link #BASK_DROP}, neck and head pitched down</li>
 * </ul>
 *
 * The legs are posed by {@link HerdLegs} from {@link IanthasaurusGait#SPEC}.
 */
public class IanthasaurusModel extends EntityModel<IanthasaurusRenderer.State> {

    /** Segments in the tail chain, base to tip. */
    private static final int TAIL_LENGTH = 3;

    /** Peak walking sway yaw of neck and tail. */
    private static final float SWAY = 0.10f;
    /** Display level above which the flushed sail replaces the normal one. */
    private static final float DISPLAY_HOLD = 0.4f;
    /** Model units the body drops at full bask. */
    private static final float BASK_DROP = 1.6f;
    /** Static downward pitch per tail segment, relaxed while displaying. */
    private static final float[] TAIL_DROOP = {0.10f, 0.06f, 0.04f};

    private final ModelPart body;
    private final ModelPart sail;
    private final ModelPart sailFlush;
    private final ModelPart neck;
    private final ModelPart head;
    private final ModelPart jaw;
    private final ModelPart[] tail = new ModelPart[TAIL_LENGTH];
    private final HerdLegs legs;

    public IanthasaurusModel(ModelPart root) {
        super(root);
        this.body = root.getChild("body");
        this.sail = body.getChild("sail");
        this.sailFlush = body.getChild("sail_flush");
        this.neck = body.getChild("neck");
        this.head = neck.getChild("head");
        this.jaw = head.getChild("jaw");
        tail[0] = body.getChild("tail1");
        for (int k = 1; k < TAIL_LENGTH; k++) {
            tail[k] = tail[k - 1].getChild("tail" + (k + 1));
        }
        this.legs = new HerdLegs(IanthasaurusGait.SPEC, body);
    }

    public static LayerDefinition createBodyLayer() {
        return LayerDefinition.create(IanthasaurusMesh.create(), 128, 64);
    }

    @Override
    public void setupAnim(IanthasaurusRenderer.State state) {
        super.setupAnim(state);

        float tau = (float) (Math.PI * 2);
        float amount = state.amount;
        float display = state.display;
        float bask = state.bask;
        float side = state.side;

        // Same stride-locked sway as the other reptiles; zero at amount 0.
        float sway = SWAY * amount * Mth.sin(tau * state.phase);

        // All writes are deltas on top of the reset pose.

        // Bob twice per stride, scaled by gait amount, and lower the body while basking.
        body.y += 0.3f * amount * Mth.sin(tau * 2 * state.phase) + BASK_DROP * bask;

        // Roll toward the display side.
        body.zRot += 0.22f * side * display;

        neck.yRot -= sway;
        neck.xRot += -0.3f * display + 0.15f * bask;
        head.xRot += 0.15f * display + 0.1f * bask;
        head.yRot += 0.5f * side * display;

        // Tail sways against the neck, more toward the tip, and curls toward the display
        // side; the static droop fades out while displaying.
        for (int k = 0; k < TAIL_LENGTH; k++) {
            // The curl grows along the chain: at full display and side 1 the segments turn by 0.35
            // times one third, two thirds and the full amount.
            tail[k].yRot -= sway * (0.8f + 0.3f * k) - 0.35f * side * display * (k + 1) / 3f;
            // At display 1 the droop is fully removed.
            tail[k].xRot -= TAIL_DROOP[k] * (1f - display);
        }

        jaw.xRot += 0.6f * display;

        // Follow the look, damped, and not at all during a full display.
        head.yRot += Mth.clamp(state.yRot, -40f, 40f) * Mth.DEG_TO_RAD * 0.5f * (1f - display);

        // A hard switch rather than a blend: exactly one sail is visible at any moment, changing
        // at display 0.4.
        boolean flushed = display > DISPLAY_HOLD;
        sail.visible = !flushed;
        sailFlush.visible = flushed;

        // Legs are posed after the body changes so they hang from the moved body.
        legs.pose(state.phase, state.amount, state.run);
    }
}
