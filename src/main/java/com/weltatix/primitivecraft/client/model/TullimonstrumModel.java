package com.weltatix.primitivecraft.client.model;

import com.weltatix.primitivecraft.client.ocean.TullimonstrumRenderer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.util.Mth;

/**
 * A six-segment soft-bodied swimmer. The trunk is a chain of segments along Z.
 * The head segment carries the eye bar and the proboscis
 * ({@code prob_0 → prob_1}, ending in an upper and a lower jaw). The tail
 * segment carries a pair of fins.
 *
 * <p>Motion:
 * <ul>
 *   <li><b>Trunk wave:</b> each segment is shifted sideways, and its
 *       {@code yRot} follows the slope of that shift ({@code atan(Δx/Δz)}).
 *       The amplitude grows with {@code swim}.</li>
 *   <li><b>Proboscis:</b> follows the wave with a phase lag, and pitches
 *       with {@code mouth}, {@code snap} and a slow idle bob.</li>
 *   <li><b>Jaws:</b> open with {@code mouth}, close on {@code snap}, and
 *       give a small idle gape while the mouth is shut.</li>
 *   <li><b>Eye bar:</b> rolls with the wave; the eyes bob in opposite
 *       directions.</li>
 *   <li><b>Fins:</b> flutter in mirror image with the wave.</li>
 * </ul>
 */
public class TullimonstrumModel extends EntityModel<TullimonstrumRenderer.State> {

    /** Number of trunk segments. */
    public static final int N = 6;
    /** Segment spacing along the trunk. */
    public static final float DZ = 1.8F;

    // ── Motion constants ─────────────────────────────────────────────────────
    /** Trunk wave reach at {@code swim = 1}. */
    private static final float SWAY_X = 0.7F;
    /** Trunk wave reach at rest. */
    private static final float SWAY_IDLE = 0.2F;
    /** Number of wave cycles along the body. */
    private static final float BODY_CYCLES = 0.8F;
    /** Phase lag of the proboscis behind the head segment. */
    private static final float PROB_LAG = 0.18F;
    /** Jaw gape at full {@code mouth}. */
    private static final float JAW_OPEN = 0.55F;
    /** Idle cycle period in ticks. */
    public static final float IDLE_PERIOD = 50F;

    // ── Pre-cached node/anchor refs (set once in ctor) ───────────────────────
    private final ModelPart[] segs = new ModelPart[N];
    private final ModelPart bar, eyeL, eyeR;
    private final ModelPart prob0, prob1, jawU, jawD;
    private final ModelPart finL, finR;

    /** Per-segment lateral displacement scratch buffer. Reused per render —
     *  no per-frame allocation. */
    private final float[] dx = new float[N];

    /**
     * Part names must match those built by TullimonstrumMesh; a missing child fails here rather
     * than during rendering.
     */
    public TullimonstrumModel(ModelPart root) {
        super(root);
        for (int k = 0; k < N; k++) {
            segs[k] = root.getChild("seg_" + k);
        }
        bar = segs[0].getChild("bar");
        eyeL = bar.getChild("eye_l");
        eyeR = bar.getChild("eye_r");
        prob0 = segs[0].getChild("prob_0");
        prob1 = prob0.getChild("prob_1");
        jawU = prob1.getChild("jaw_u");
        jawD = prob1.getChild("jaw_d");
        finL = segs[N - 1].getChild("fin_l");
        finR = segs[N - 1].getChild("fin_r");
    }

    public static LayerDefinition createBodyLayer() {
        return LayerDefinition.create(TullimonstrumMesh.create(), 64, 32);
    }

    /**
     * The part chain from the head segment to the proboscis tip:
     * {@code [seg_0, prob_0, prob_1]}.
     */
    public ModelPart[] clawChain() {
        // A new array is built on every call, so callers may keep or change it without touching
        // the model's fields.
        return new ModelPart[]{segs[0], prob0, prob1};
    }

    @Override
    public void setupAnim(TullimonstrumRenderer.State s) {
        super.setupAnim(s);
        float phase = s.phase;
        float swim = s.swim;
        float mouth = s.mouth;
        float snap = s.snap;
        // Dividing by IDLE_PERIOD makes idle one unit per 50 ticks, so sin(2π·idle) completes one
        // cycle every 50 ticks.
        float idle = s.ageInTicks / IDLE_PERIOD;

        // Lateral displacement reach — 0.2 at rest, rising with swim, so the
        // trunk always undulates a little.
        float reach = SWAY_IDLE + 0.5F * swim;

        // Per-segment lateral displacement, tapered so the head moves less
        // than the tail.
        for (int k = 0; k < N; k++) {
            // Taper runs linearly from 0.25 at the head to 1.0 at the tail; with N=6 segment 2
            // gets 0.25+0.75*0.4 = 0.55.
            float taper = 0.25F + 0.75F * (float) k / (N - 1);
            dx[k] = reach * taper * AnomalocarisModel.wave(phase, k, N, BODY_CYCLES);
        }
        // Turn the displacement slope into per-node yRot via atan(Δx/Δz).
        float yr0 = 0F;
        // Offsets and yRot are added to the pose the super call reset, so each frame starts from
        // the mesh rest pose rather than compounding.
        for (int k = 0; k < N; k++) {
            int k0 = Math.max(0, k - 1);
            int k1 = Math.min(N - 1, k + 1);
            // The one-sided difference at the ends uses a span of one spacing; inner nodes use the
            // central difference over two, e.g. k=2 divides dx[3]-dx[1] by 3.6.
            float yr = (float) Math.atan((dx[k1] - dx[k0]) / ((k1 - k0) * DZ));
            // The head slope is kept so the proboscis can cancel it and stay aimed forward while
            // the head segment turns.
            if (k == 0) yr0 = yr;
            segs[k].x += dx[k];
            segs[k].yRot += yr;
        }

        // Proboscis lag — the proboscis follows the wave a little behind.
        float sway = 0.35F * AnomalocarisModel.wave(phase - PROB_LAG, 0, N, BODY_CYCLES)
                * (0.4F + 0.6F * swim);
        // Counter-rotate prob_0 by -yr0 to keep it pointing forward, then add
        // the lag sway. Pitch follows mouth and snap, plus a small idle bob.
        prob0.yRot += -yr0 + sway;
        // A resting pitch of -0.12 leaves the proboscis slightly raised; full mouth adds 0.35 and
        // full snap removes 0.25.
        prob0.xRot += -0.12F
                + 0.35F * mouth
                - 0.25F * snap
                + 0.05F * Mth.sin((float) (Math.PI * 2) * idle);
        // prob_1 curls further with mouth and follows half the sway.
        prob1.xRot += 0.15F * mouth - 0.1F * snap;
        prob1.yRot += 0.5F * sway;

        // Jaw gape — opens with mouth, closes on snap; a small idle gape
        // while the mouth is shut.
        float gape = JAW_OPEN * mouth * (1F - snap)
                + 0.08F * (1F - mouth) * Math.max(0F, Mth.sin((float) (Math.PI * 2) * idle * 2F));
        // Upper jaw rotates up, lower jaw down.
        jawU.xRot -= gape;
        jawD.xRot += gape;

        // Eye bar rolls with the body wave while swimming.
        bar.zRot += 0.06F * AnomalocarisModel.wave(phase, 0, N, BODY_CYCLES) * swim;
        // Tiny idle bob, the eyes moving in opposite directions.
        float bob = 0.08F * Mth.sin((float) (Math.PI * 2) * (idle + 0.3F));
        // Opposite signs roll the two eyes in mirror image.
        eyeL.zRot += bob;
        eyeR.zRot -= bob;

        // Fin flutter — both fins follow the wave in mirror image.
        float finAmp = 0.25F + 0.2F * swim;
        // Index N lies one step past the last segment, so the fins flap slightly ahead of the tail
        // segment's own wave.
        float finFlap = finAmp * AnomalocarisModel.wave(phase, N, N, BODY_CYCLES);
        finL.zRot += finFlap;
        finR.zRot -= finFlap;
    }
}
