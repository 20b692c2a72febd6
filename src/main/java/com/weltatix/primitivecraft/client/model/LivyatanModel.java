package com.weltatix.primitivecraft.client.model;

import com.weltatix.primitivecraft.client.ocean.OceanGiantRenderState;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.util.Mth;

/**
 * The Livyatan: a slow swim undulation down the tail chain, a fluke raise and bend, a jaw that
 * idles nearly shut and opens with the render state's gape, and slowly paddling flippers.
 */
public class LivyatanModel extends EntityModel<OceanGiantRenderState> {
    /**
     * Per-segment factors for tail1..flukes: wave amplitude, fluke-raise, and bend.
     * The amplitude grows toward the flukes.
     */
    private static final float[] GAINS = {0.05f, 0.08f, 0.12f, 0.24f};
    /**
     * Fluke raise per segment, scaled by the render state's fluke value; peaks at tail3 rather
     * than at the flukes.
     */
    private static final float[] FLUKE_UP = {0.08f, 0.22f, 0.32f, 0.26f};
    /**
     * Sideways bend per segment, scaled by the render state's bend value.
     */
    private static final float[] BEND = {0.04f, 0.06f, 0.07f, 0.05f};
    /** Per-segment phase lag of the tail undulation. */
    private static final float LAG = 0.7f;
    /** Jaw rotation (rad) at full gape. */
    private static final float JAW_OPEN = 0.95f;

    private final ModelPart body;      // root.body — every body segment's parent
    private final ModelPart head;      // body.head
    private final ModelPart jaw;       // head.jaw
    private final ModelPart leftFlipper;
    private final ModelPart rightFlipper;
    private final ModelPart[] tail = new ModelPart[4]; // tail1..flukes parent chain

    public LivyatanModel(ModelPart root) {
        super(root);
        this.body = root.getChild("body");
        this.head = this.body.getChild("head");
        this.jaw = this.head.getChild("jaw");
        this.leftFlipper = this.body.getChild("left_flipper");
        this.rightFlipper = this.body.getChild("right_flipper");
        this.tail[0] = this.body.getChild("tail1");
        this.tail[1] = this.tail[0].getChild("tail2");
        this.tail[2] = this.tail[1].getChild("tail3");
        this.tail[3] = this.tail[2].getChild("flukes");
    }

    public static LayerDefinition createBodyLayer() {
        return LayerDefinition.create(LivyatanMesh.create(), 512, 512);
    }

    @Override
    public void setupAnim(OceanGiantRenderState state) {
        // The super call resets every part to its default pose, which is why all the writes below
        // can add with += rather than assign.
        super.setupAnim(state);
        float phase = state.swimPhase;
        float amp = state.swimAmp;
        float age = state.ageInTicks;
        float open = state.open;     // 0 closed .. 1 full gape

        // Swim pitch with a small swim bob, plus roll.
        this.body.xRot += state.pitch * (float) (Math.PI / 180.0) + 0.02f * amp * Mth.sin(phase);
        // Pitch and roll arrive in degrees and are converted to radians here.
        this.body.zRot += state.roll * (float) (Math.PI / 180.0);

        // Head sways with the swim and dips slightly with the gape and the blow.
        this.head.xRot += -0.03f * amp * Mth.sin(phase + 0.5f) - 0.07f * open - 0.05f * state.blow;

        // Jaw: a faint idle motion when closed, fading out as the gape opens.
        this.jaw.xRot += JAW_OPEN * open + 0.03f * Mth.sin(age * 0.05f) * (1f - open);

        // Tapered tail undulation plus the fluke raise and a sideways bend.
        for (int i = 0; i < 4; i++) {
            // Joint count starts at 1, so even tail1 lags the body: tail1 trails by 0.7 rad and
            // the flukes by 2.8 rad, and the wave travels toward the tail.
            int joint = i + 1;
            // Each segment is a child of the previous one, so these rotations compound down the
            // chain.
            this.tail[i].xRot += amp * GAINS[i] * Mth.sin(phase - LAG * joint) + FLUKE_UP[i] * state.fluke;
            this.tail[i].yRot += state.bend * BEND[i];
        }

        // Flippers paddle at half the swim rate, mirrored left/right.
        {
            // Half the swim rate means one paddle cycle for every two swim cycles.
            float paddlePhase = phase * 0.5f;
            this.leftFlipper.zRot += -0.08f * Mth.sin(paddlePhase);
            this.rightFlipper.zRot += 0.08f * Mth.sin(paddlePhase);
            this.leftFlipper.xRot += 0.1f * Mth.sin(paddlePhase + 1.0f);
            this.rightFlipper.xRot += 0.1f * Mth.sin(paddlePhase + 1.0f);
        }
    }
}
