package com.weltatix.primitivecraft.client.model;

import com.weltatix.primitivecraft.client.ocean.OceanGiantRenderState;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.util.Mth;

/**
 * Animated shark model with a four-segment swimming tail, an opening jaw and pectoral fins.
 * All parts are updated with {@code +=} on top of their rest pose.
 */
public class MegalodonModel extends EntityModel<OceanGiantRenderState> {
    /** Per-segment swim amplitude gains, growing towards the caudal fin. */
    private static final float[] GAINS = {0.07F, 0.12F, 0.17F, 0.24F};

    /** Per-segment constant bend factors (radians). */
    private static final float[] BEND = {0.05F, 0.07F, 0.08F, 0.06F};

    /** Propagation delay per segment (phase -= segment * LAG). */
    private static final float LAG = 0.75F;

    /** Jaw opening in radians at full open. */
    private static final float JAW_OPEN = 0.82F;

    private final ModelPart body;
    private final ModelPart head;
    private final ModelPart jaw;
    private final ModelPart leftPectoral;
    private final ModelPart rightPectoral;
    /**
     * Four parts form a parent chain, so a rotation on one segment carries every segment after it,
     * and the per-segment angles add up along the tail.
     */
    private final ModelPart[] tail = new ModelPart[4];

    /**
     * The child lookups fix the part names and nesting that MegalodonMesh must produce, with jaw
     * under head and each tail segment under the one before it.
     */
    public MegalodonModel(ModelPart root) {
        super(root);
        this.body = root.getChild("body");
        this.head = body.getChild("head");
        this.jaw = head.getChild("jaw");
        this.leftPectoral = body.getChild("left_pectoral");
        this.rightPectoral = body.getChild("right_pectoral");
        tail[0] = body.getChild("tail1");
        tail[1] = tail[0].getChild("tail2");
        tail[2] = tail[1].getChild("tail3");
        tail[3] = tail[2].getChild("caudal");
    }

    public static LayerDefinition createBodyLayer() {
        return LayerDefinition.create(MegalodonMesh.create(), 512, 512);
    }

    @Override
    public void setupAnim(OceanGiantRenderState state) {
        // The base call resets every part to its rest pose, which keeps the += updates below from
        // piling up over frames.
        super.setupAnim(state);
        float phase = state.swimPhase;
        float amp = state.swimAmp;
        float age = state.ageInTicks;
        float open = state.open;
        float display = state.display;

        // Body: pitch and roll from the state, swim yaw, and a tilt while displaying.
        body.xRot += state.pitch * Mth.DEG_TO_RAD - 0.06F * display;
        body.zRot += state.roll * Mth.DEG_TO_RAD;
        body.yRot += -0.03F * amp * Mth.sin(phase);

        // Head: swim sway slightly ahead of the body, lifted when opening or displaying, shaking while stunned.
        head.yRot += 0.05F * amp * Mth.sin(phase + 0.6F);
        head.xRot += -0.12F * open - 0.08F * display + 0.05F * state.stunned * Mth.sin(age * 0.9F);
        // Jaw gape follows the open factor; while closed it moves slightly on its own.
        jaw.xRot += JAW_OPEN * open + 0.04F * Mth.sin(age * 0.07F) * (1.0F - open);

        // Tail chain: each segment lags the previous one and adds its share of the bend.
        for (int i = 0; i < 4; i++) {
            int seg = i + 1;
            // Segment 1 lags by 0.75 rad and segment 4 by 3.0 rad, so a wave runs down the tail
            // toward the caudal fin.
            tail[i].yRot += amp * GAINS[i] * Mth.sin(phase - seg * LAG) + state.bend * BEND[i];
            // Only the first two segments lift while displaying.
            tail[i].xRot += i < 2 ? 0.06F * display : 0.0F;
        }

        // Pectoral fins: small alternating flap, spread out while displaying.
        float flap = 0.06F * Mth.sin(phase * 0.5F + 0.3F);
        // The left fin gets -flap and the right fin +flap, so the flap mirrors across the body,
        // while display spreads both fins outward by 0.55 rad.
        leftPectoral.zRot += -flap + 0.55F * display;
        rightPectoral.zRot += flap - 0.55F * display;
    }
}
