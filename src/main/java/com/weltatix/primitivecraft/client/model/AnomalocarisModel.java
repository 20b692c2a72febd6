package com.weltatix.primitivecraft.client.model;

import com.weltatix.primitivecraft.client.ocean.AnomalocarisRenderer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.util.Mth;

/**
 * Articulated model for the Anomalocaris: ten chained body segments carrying a
 * vertical traveling wave, paired side flaps paddling against it, the two great
 * appendages blending between rest, tell and grab poses, the tail, the mouth that
 * contracts on the bite, and the eyes. All inputs come pre-shaped in
 * {@link AnomalocarisRenderer.State}.
 */
public class AnomalocarisModel extends EntityModel<AnomalocarisRenderer.State> {

    /** Segment count and per-segment chain step ({@code DZ}). */
    public static final int N = 10;
    /**
     * Spacing between segments in pixels, used as the run in the wave slope.
     */
    public static final float DZ = 2.2f;

    // ---- Body wave: a traveling wave, amplitude rising with swim speed ----
    private static final float AY0 = 0.18f;        // idle wave amplitude, in pixels
    private static final float AY1 = 0.45f;        // added amplitude at full swim
    /**
     * Under one full cycle spans the body, so the wave never shows a full period head to tail.
     */
    private static final float BODY_CYCLES = 0.7f; // phase cycles front→back

    // ---- Flap: paddling of the side flaps along the body ----
    private static final float FL0 = 0.16f;        // idle flap sweep (rad)
    private static final float FL1 = 0.45f;        // added flap sweep at full swim (rad)
    private static final float DROOP = 0.12f;      // resting droop of the side flaps (rad)

    // ---- Great appendage pose blends, j = {coxa, merus, carpus, weapon} ----
    private static final float[] APP_REST  = {0.35f, 1.05f, 1.15f, 1.15f}; // resting pose
    private static final float[] APP_TELL  = {-0.75f, -0.05f, 0.0f, 0.05f}; // wind-up
    private static final float[] APP_GRAB  = {0.15f, 0.95f, 1.0f, 0.9f};   // closing on the prey
    // Spines articulate with the appendage segments.
    private static final float SPINE_REST = 0.25f;
    private static final float SPINE_TELL = -0.45f;
    private static final float SPINE_GRAB = 0.10f;
    private static final float SPREAD_TELL = 0.32f; // lateral spread of the appendages
    private static final float SPREAD_GRAB = -0.12f;

    /** Period (ticks) of the idle eye sway. */
    public static final float IDLE_PERIOD = 60f;

    private final ModelPart head;
    private final ModelPart mouth;
    private final ModelPart eyeL;
    private final ModelPart eyeR;
    private final ModelPart tail;
    private final ModelPart[] segs = new ModelPart[N];
    private final ModelPart[] flapL = new ModelPart[N];
    private final ModelPart[] flapR = new ModelPart[N];
    /** [left,right][0=coxa,1=merus,2=carpus,3=weapon]. */
    private final ModelPart[][] app = new ModelPart[2][4];
    private final ModelPart[][] spine = new ModelPart[2][4];

    /** Per-segment vertical offset, recomputed each frame. */
    private final float[] dy = new float[N];

    public AnomalocarisModel(ModelPart root) {
        super(root);
        head = root.getChild("head");
        mouth = head.getChild("mouth");
        eyeL = head.getChild("eye_l");
        eyeR = head.getChild("eye_r");
        String[] side = {"l", "r"};
        for (int s = 0; s < 2; s++) {
            ModelPart parent = head;
            for (int j = 0; j < 4; j++) {
                app[s][j] = parent.getChild("app_" + side[s] + "_" + j);
                spine[s][j] = app[s][j].getChild("spine_" + side[s] + "_" + j);
                parent = app[s][j];
            }
        }
        for (int i = 0; i < N; i++) {
            segs[i] = root.getChild("seg_" + i);
            flapL[i] = segs[i].getChild("flap_l_" + i);
            flapR[i] = segs[i].getChild("flap_r_" + i);
        }
        tail = segs[N - 1].getChild("tail");
    }

    public static LayerDefinition createBodyLayer() {
        return LayerDefinition.create(AnomalocarisMesh.create(), 128, 64);
    }

    /** A sine traveling wave evaluated at segment {@code k} of {@code n}. */
    static float wave(float phase, float k, float n, float cycles) {
        // Later segments lag in phase, so the crest travels from the front toward the back as
        // phase increases.
        return Mth.sin(Mth.TWO_PI * (phase - cycles * k / n));
    }

    private static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }

    @Override
    public void setupAnim(AnomalocarisRenderer.State state) {
        super.setupAnim(state);

        float phase = state.phase;
        float swim = state.swim;
        float tell = state.tell;
        float grab = state.grab;
        // At 60 ticks per period the eye sway repeats every three seconds at 20 ticks a second.
        float idle = state.ageInTicks / IDLE_PERIOD;

        // ---- 1. Vertical body wave, then chain its slope into pitch ----
        float ampY = AY0 + AY1 * swim;
        for (int i = 0; i < N; i++) {
            // The body wave runs at half the flap rate, one body cycle per two flap strokes.
            dy[i] = ampY * wave(phase * 0.5f, i, N, BODY_CYCLES);
        }
        float flapAmp = FL0 + FL1 * swim;
        float head0Pitch = 0f;
        for (int i = 0; i < N; i++) {
            // Clamped neighbours give a one-sided difference at the ends and a central difference
            // inside; i1 - i0 is 1 or 2, never 0.
            int i0 = Math.max(0, i - 1);
            int i1 = Math.min(N - 1, i + 1);
            float slope = (dy[i1] - dy[i0]) / ((i1 - i0) * DZ);
            // Pitch each segment along the local slope of the wave.
            float a = (float) -Math.atan(slope);
            if (i == 0) head0Pitch = a;
            segs[i].xRot += a;
            segs[i].y += dy[i];

            // Flaps: a flap cycle traveling along the body, mirrored left vs right.
            float flap = DROOP + flapAmp * wave(phase, i, N, 1f);
            flapL[i].zRot += flap;
            // Opposite signs mirror the sweep, both flaps droop and beat together.
            flapR[i].zRot -= flap;
        }
        // Head follows the first segment, damped.
        head.xRot += head0Pitch * 0.6f;
        head.y += dy[0];
        // Tail continues the wave past the last segment; pitch only.
        tail.xRot += 0.25f * ampY * wave(phase * 0.5f, N, N, BODY_CYCLES);

        // ---- 2. Great appendages: rest → tell → grab blend, with lateral spread ----
        for (int s = 0; s < 2; s++) {
            float dir = (s == 0) ? 1f : -1f; // left +, right -
            for (int j = 0; j < 4; j++) {
                // Tell is blended first and grab last, so grab = 1 reaches APP_GRAB whatever tell
                // is.
                app[s][j].xRot += lerp(lerp(APP_REST[j], APP_TELL[j], tell), APP_GRAB[j], grab);
                spine[s][j].xRot += lerp(lerp(SPINE_REST, SPINE_TELL, tell), SPINE_GRAB, grab);
            }
            // Only the coxa root yaws to spread the pair.
            app[s][0].yRot += -dir * lerp(SPREAD_TELL * tell, SPREAD_GRAB, grab);
        }

        // ---- 3. Mouth: drops and contracts on the bite ----
        mouth.y += 0.5f * state.bite;
        // At full bite the mouth shrinks to 78% width and depth; height is untouched.
        mouth.xScale = 1.0f - 0.22f * state.bite;
        mouth.zScale = 1.0f - 0.22f * state.bite;

        // ---- 4. Eyes tilt on the tell, plus a slow idle sway ----
        float breath = 0.06f * Mth.sin(Mth.TWO_PI * idle);
        eyeL.zRot += -0.22f * tell + breath;
        eyeR.zRot += 0.22f * tell - breath;
    }
}
