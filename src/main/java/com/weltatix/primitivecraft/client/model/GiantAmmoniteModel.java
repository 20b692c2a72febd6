package com.weltatix.primitivecraft.client.model;

import com.weltatix.primitivecraft.client.ocean.GiantAmmoniteRenderer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.util.Mth;

/**
 * Giant ammonite: a shell with a head carrying ten arms of three segments each. All motion is
 * added on top of the rest pose from the values in {@link GiantAmmoniteRenderer.State}: an idle
 * wobble of shell and head, a jet push of the head, and arms that spread, curl and ripple
 * according to reach, grab and swim.
 */
public class GiantAmmoniteModel extends EntityModel<GiantAmmoniteRenderer.State> {

    public static final int ARMS = 10;
    public static final int ARM_SEGS = 3;

    // Arm pose parameters, radians: spread = outward fan of the first segment;
    // curl = inward hook of the outer segments.
    private static final float SPREAD_REST = 0.35F, SPREAD_REACH = 0.80F, SPREAD_GRAB = 0.06F;
    /**
     * Curl is later scaled by (1 - reach), so it fades out fully at reach 1.
     */
    private static final float CURL_REST = 0.10F, CURL_GRAB = 0.50F;

    /** Idle wobble period in ticks. */
    public static final float IDLE_PERIOD = 90.0F;

    private final ModelPart shell;
    private final ModelPart head;
    /**
     * Each row holds one arm from root to tip; arms[i][j+1] is a child of arms[i][j].
     */
    private final ModelPart[][] arms = new ModelPart[ARMS][ARM_SEGS];

    public GiantAmmoniteModel(ModelPart root) {
        super(root);
        this.shell = root.getChild("shell");
        this.head = this.shell.getChild("head");
        for (int i = 0; i < ARMS; i++) {
            ModelPart parent = this.head;
            for (int j = 0; j < ARM_SEGS; j++) {
                // Part names must follow the arm_i_j pattern; any missing name makes getChild fail
                // during construction.
                this.arms[i][j] = parent.getChild("arm_" + i + "_" + j);
                parent = this.arms[i][j];
            }
        }
    }

    public static LayerDefinition createBodyLayer() {
        // Texture size is given here as 128 x 128 and must match the mesh's UV layout.
        return LayerDefinition.create(GiantAmmoniteMesh.create(), 128, 128);
    }

    private static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }

    @Override
    public void setupAnim(GiantAmmoniteRenderer.State state) {
        // The super call first resets parts to the rest pose, so every += below adds to that pose
        // rather than piling up from frame to frame.
        super.setupAnim(state);
        float phase = state.phase;
        float idle = state.ageInTicks / IDLE_PERIOD;
        float jet = state.jet;
        float reach = state.reach;
        float grab = state.grab;

        // --- shell: gentle idle wobble, pitched by the jet ---
        this.shell.xRot += 0.05F * Mth.sin(Mth.TWO_PI * idle) - 0.10F * jet;
        // Jet thrust pushes the head back.
        this.head.z += 0.9F * jet;

        // --- head: idle pitch, a quarter cycle offset from the shell wobble ---
        this.head.xRot += 0.06F * Mth.sin(Mth.TWO_PI * (idle + 0.25F));

        // --- arms: each of the 10 fans out laterally and ripples tip-to-root ---
        float spread = lerp(lerp(lerp(SPREAD_REST, SPREAD_REACH, reach), SPREAD_GRAB, grab), 0.12F, jet);
        // Example: with grab 1 and reach 0.5, curl = 0.50 * 0.5 = 0.25 rad.
        float curl = lerp(CURL_REST, CURL_GRAB, grab) * (1.0F - reach);
        // Reach and grab damp the ripple. At swim 1, reach 1 and grab 1: 0.28 * 0.3 * 0.5 = 0.042.
        float amp = (0.12F + 0.16F * state.swim) * (1.0F - 0.7F * reach) * (1.0F - 0.5F * grab);

        for (int i = 0; i < ARMS; i++) {
            // The half step offset puts arms at 18, 54, ... degrees, so no arm sits exactly on an
            // axis.
            float armPhase = Mth.TWO_PI * (i + 0.5F) / ARMS;
            float cos = Mth.cos(armPhase);
            float sin = Mth.sin(armPhase);
            for (int j = 0; j < ARM_SEGS; j++) {
                float wave = AnomalocarisModel.wave(phase, j + 0.7F * i, 3.0F, 0.9F);
                // The quarter phase shift gives the yaw ripple a lag behind the pitch ripple, so
                // the tips trace loops instead of lines.
                float wave2 = AnomalocarisModel.wave(phase + 0.25F, j + 0.7F * i, 3.0F, 0.9F);
                ModelPart arm = this.arms[i][j];
                if (j == 0) {
                    arm.xRot += spread * sin + amp * wave;
                    arm.yRot += -spread * cos + 0.5F * amp * wave2;
                } else {
                    // The outer segments hook against the spread direction by turning opposite to
                    // the first segment.
                    arm.xRot += -curl * sin + amp * wave;
                    arm.yRot += curl * cos + 0.5F * amp * wave2;
                }
            }
        }
    }
}
