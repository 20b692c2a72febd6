/*
 * Poses a six-leaf rosette and its central flower stalk once per frame from a render state. The
 * constructor caches each leaf's stalk, blade and tip parts and the two stalk parts. setupAnim
 * then builds a {stem pitch, blade tilt, tip bend} target for each leaf from the pose string,
 * stateTime, the active leaf index, the clasp and cage values and the snapped bitmask. It blends
 * that target toward WILT by death progress and writes it to the parts. The flower stalk moves on
 * its own and is driven only by age, pose and death.
 */
package com.weltatix.primitivecraft.client.model;

import com.weltatix.primitivecraft.client.wild.DewlashRenderer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.util.Mth;

// Six rosette leaves on stalks around a central flower scape. The leaves sit 60 degrees apart with a small per-leaf jitter; each leaf bends at stalk, blade and tip.
public class DewlashModel
        extends EntityModel<DewlashRenderer.State> {

    public static final int N = 6;
    public static final float[] YAWS = new float[N];
    static final float[] PITCH_VAR = {0f, 0.06f, -0.04f, 0.03f,
            -0.05f, 0.04f};
    private static final float[] JITTER = {0f, 0.07f, -0.05f, 0.04f,
            -0.06f, 0.05f};

    static {
        for (int i = 0; i < N; i++) {
            // Leaf yaw is its sixth of a turn plus a small offset, e.g. leaf 1 gets pi/3 + 0.07,
            // about 1.117 rad.
            YAWS[i] = i * Mth.PI / 3f + JITTER[i];
        }
    }

    // Pose table: {stem pitch, blade tilt, tip bend}.
    static final float[] REST = {-0.52f, 0.32f, 0.24f};
    static final float[] CAGE = {-0.7f, -0.45f, -0.58f};
    static final float[] CLASP = {-0.3f, -0.75f, -0.55f};
    static final float[] REAR = {-1.25f, -0.7f, -0.6f};
    static final float[] REACH = {-0.18f, 0.04f, 0.04f};
    static final float[] WILT = {-0.02f, 0.3f, 0.42f};

    // Base rotations of the flower scape.
    private static final float SCAPE_X = 0.18f, SCAPE_Z = -0.12f,
            SCAPE_TOP_X = -0.55f;
    // Pose timings in ticks.
    private static final float TELL = 16f, STRIKE = 4f, RECOVER = 30f,
            CURL = 6f, CLOSE = 10f;

    /**
     * Smoothstep: the input is clamped to 0..1, then mapped through 3x² - 2x³, so x = 0.25 gives
     * 0.15625 and x = 0.5 gives 0.5.
     */
    private static float smooth(float x) {
        x = Mth.clamp(x, 0f, 1f);
        return x * x * (3f - 2f * x);
    }

    // Wrap a radian angle into the -pi..pi range.
    private static float wrap(float a) {
        // Converts to degrees, wraps with wrapDegrees, then converts back; 4 rad (about 229.2°)
        // becomes about -130.8°, or -2.283 rad.
        return Mth.wrapDegrees(a * (float) (180.0 / java.lang.Math.PI))
                * (float) (java.lang.Math.PI / 180.0);
    }

    /**
     * Works element by element, so out may be one of the inputs; t is not clamped, so t = 0 copies
     * a and t = 1 copies b.
     */
    private static void lerp3(float[] a, float[] b, float t, float[] out) {
        for (int k = 0; k < 3; k++) {
            out[k] = a[k] + (b[k] - a[k]) * t;
        }
    }

    /**
     * These three arrays are parallel and indexed by leaf; entry i is the stalk, its blade and the
     * blade's tip.
     */
    private final ModelPart[] stalks = new ModelPart[N];
    private final ModelPart[] blades = new ModelPart[N];
    private final ModelPart[] tips = new ModelPart[N];
    private final ModelPart scape;
    private final ModelPart scapeTop;

    public DewlashModel(ModelPart root) {
        super(root, RenderTypes::entityCutout);
        ModelPart base = root.getChild("base");
        for (int i = 0; i < N; i++) {
            // The names follow the pattern leaf<i>, leaf<i>_blade and leaf<i>_tip, with each part
            // nested in the previous one, so the mesh must use exactly these names.
            stalks[i] = base.getChild("leaf" + i);
            blades[i] = stalks[i].getChild("leaf" + i + "_blade");
            tips[i] = blades[i].getChild("leaf" + i + "_tip");
        }
        scape = base.getChild("scape");
        scapeTop = scape.getChild("scape_top");
    }

    public static LayerDefinition createBodyLayer() {
        return LayerDefinition.create(DewlashMesh.create(),
                128, 128);
    }

    @Override
    public void setupAnim(DewlashRenderer.State s) {
        super.setupAnim(s);
        float age = s.ageInTicks;
        float t = s.stateTime;
        // Death progress reaches 1 at deathTime 20 and stays there; deathTime 10 gives 0.5.
        float death = Math.min(1f, s.deathTime / 20f);
        String pose = s.pose();

        // Per-leaf pose buffers: {stem pitch, blade tilt, tip bend}.
        float[] rest = new float[3];
        // Holds the cage-to-clasp blend shared by every leaf; b is scratch for the glued curl, and
        // kf is each leaf's output.
        float[] a = new float[3];
        float[] b = new float[3];
        float[] kf = new float[3];
        // A clasp of 0 yields CAGE and a clasp of 1 yields CLASP.
        lerp3(CAGE, CLASP, s.clasp, a); // shared cage shape

        for (int i = 0; i < N; i++) {
            ModelPart st = stalks[i];
            // Snapped leaves lose their blade.
            if ((s.snapped >> i & 1) != 0) {
                // Broken stalks droop, more so while dying.
                st.xRot = 0.12f + 0.10f * death;
                st.yRot = YAWS[i];
                // Hiding the blade also hides its tip, because the tip is the blade's child.
                blades[i].visible = false;
                // Skips the pose, wilt and blade/tip writes for this leaf.
                continue;
            }
            // Parts keep their state between frames, so a leaf that is no longer snapped must be
            // made visible again.
            blades[i].visible = true;

            // Rest pose plus per-leaf sway and quiver.
            float rx = REST[0] + PITCH_VAR[i];
            float ry = REST[1];
            float rtip = REST[2];
            rest[0] = rx;
            rest[1] = ry;
            rest[2] = rtip;
            // Two slow sways with per-leaf phase offsets, plus a fast quiver that only the tell
            // and reel poses use.
            float sway = 0.035f * Mth.sin(age * 0.05f + i * 1.1f);
            float sway2 = 0.030f * Mth.sin(age * 0.07f + i * 0.7f);
            float quiver = 0.070f * Mth.sin(age * 2.1f + i * 1.7f);
            float yaw = YAWS[i];
            // Turn from this leaf toward the aim, wrapped then clamped; with aim 2.0 and yaw 1.117
            // the raw 0.883 clamps to 0.7.
            float toward = Mth.clamp(wrap(s.aim - yaw),
                    -0.7f, 0.7f);
            // If s.active matches no index, every leaf takes its inactive branch.
            boolean active = i == s.active;

            switch (pose) {
                case "tell" -> { // lean-in, tips coiling
                    // k eases from 0 to 1 over the first 16 ticks of the pose.
                    float k = smooth(t / TELL);
                    if (active) {
                        lerp3(rest, REAR, k, kf);
                        kf[0] += quiver * 0.5f;
                        yaw += toward * k;       // aims
                    } else {
                        kf[0] = rx + sway - 0.12f * k + quiver;
                        kf[1] = ry + sway2;
                        kf[2] = rtip;
                        yaw += 0.18f * toward * k;
                    }
                }
                case "strike" -> {
                    float k = Math.min(1f, t / STRIKE);
                    // Ease-out: at t = 2, k goes from 0.5 to 0.75, so the reach leads the timing.
                    k = 1f - (1f - k) * (1f - k);
                    if (active) {
                        lerp3(REAR, REACH, k, kf);
                        yaw += toward;
                    } else {
                        kf[0] = rx - 0.12f + quiver;
                        kf[1] = ry;
                        kf[2] = rtip;
                        yaw += 0.18f * toward;
                    }
                }
                case "reel" -> {
                    if (active) {               // drag-reel loop
                        // A half-sine pulse repeats every 10 ticks; at t = 5, ph = 1 and stem
                        // pitch reaches -0.40.
                        float ph = Math.max(0f,
                                Mth.sin(t % 10f / 10f
                                        * (float) java.lang.Math.PI));
                        kf[0] = REACH[0] - 0.22f * ph;
                        kf[1] = REACH[1] + 0.08f * ph;
                        kf[2] = REACH[2];
                        // Reeling allows a wider turn of ±0.9 than the ±0.7 in toward.
                        yaw += Mth.clamp(wrap(s.aim - YAWS[i]),
                                -0.9f, 0.9f);
                    } else {
                        lerp3(rest, CAGE, 0.25f, kf);
                        kf[0] += quiver * 0.6f;
                    }
                }
                case "glued", "digesting" -> {
                    // Every leaf clasps with a pulse; right after a grab each leaf eases from its previous pose into the clasp.
                    boolean glued = pose.equals("glued");
                    // Digesting pulls the blade tilt in by up to 0.22 over 10 ticks; glued adds
                    // nothing here.
                    float close = glued ? 0.0f
                            : -0.22f * smooth(t / CLOSE);
                    float pulse = glued
                            ? 0.060f * Mth.sin(age * 0.35f + i)
                            : 0.030f * Mth.sin(age * 0.08f + i);
                    kf[0] = a[0];
                    kf[1] = a[1] + close + pulse;
                    kf[2] = a[2] + pulse;
                    // During the first 6 glued ticks, each leaf blends from its start shape (REACH
                    // if active, a quarter-cage otherwise) into the clasp target, reaching halfway
                    // at tick 3.
                    if (glued && t < CURL) {
                        float kk = smooth(t / CURL);
                        if (active) {
                            System.arraycopy(REACH, 0, b, 0, 3);
                            yaw += toward * (1f - kk);
                        } else {
                            lerp3(rest, CAGE, 0.25f, b);
                        }
                        lerp3(b, kf.clone(), kk, kf);
                    }
                }
                case "recovering" -> {
                    float k = smooth(t / RECOVER);
                    // cage is tested before active, so an active leaf in the cage eases back from
                    // the clasp, not from the reach.
                    if (s.cage) {          // caged leaves ease back from the clasp
                        lerp3(a, rest, k, kf);
                    } else if (active) {    // active leaf returns from its reach
                        lerp3(REACH, rest, k, kf);
                        yaw += toward * (1f - k);
                    } else {
                        kf[0] = rx + sway;
                        kf[1] = ry + sway2;
                        kf[2] = rtip;
                    }
                }
                default -> { // idle sway
                    kf[0] = rx + sway;
                    kf[1] = ry + sway2;
                    kf[2] = rtip;
                }
            }

            // At death 0.5 the pose sits halfway between the keyframe and WILT.
            if (death > 0f) {                   // limp on death
                lerp3(kf.clone(), WILT, death, kf);
            }

            // Yaw sits on the stalk alone; blade and tip pitches are relative to their parents, so
            // the bends add up.
            st.xRot = kf[0];
            st.yRot = yaw;
            blades[i].xRot = kf[1];
            tips[i].xRot = kf[2];
        }

        // Flower stalk: slow bob; shakes while telling, striking or glued; topples after death.
        boolean rearing = pose.equals("tell") || pose.equals("strike")
                || pose.equals("glued");
        // Rearing poses add a fast shake of 0.05 rad on top of the slow bob.
        float rear = rearing ? 0.05f : 0f;
        scape.xRot = SCAPE_X + 0.04f * Mth.sin(age * 0.033f)
                + rear * Mth.sin(age * 1.7f);
        // Death tips the stalk sideways by up to 0.5 rad and the top forward by up to 0.6 rad.
        scape.zRot = SCAPE_Z + 0.05f * Mth.sin(age * 0.04f)
                + death * 0.5f;
        scapeTop.xRot = SCAPE_TOP_X
                + 0.05f * Mth.sin(age * 0.05f + 1f) + death * 0.6f;
    }
}
