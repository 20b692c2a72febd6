package com.weltatix.primitivecraft.client.jungle;

import com.weltatix.primitivecraft.client.model.MeganeuraMesh;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshTransformer;
import net.minecraft.util.Mth;

/**
 * Meganeura: giant dragonfly. Topology and rest pose come from {@link MeganeuraMesh};
 * the four wings flap here, with the right wings mirroring the left. Wing beat and
 * wing sweep are independent channels: {@code tell} speeds up and widens the beat,
 * while {@code swoop} damps the beat and sweeps all wings for the dive. The hind
 * wings lag the forewings by a quarter cycle. The six legs reach forward during
 * the tell and the swoop.
 */
public class MeganeuraModel extends EntityModel<MeganeuraRenderer.State> {

    /**
     * At tell 1 the rate is 1.5 times this, about 2.0 rad per tick.
     */
    private static final float FLAP_RATE = 1.35F;  // wing beat radians/tick base
    private static final float FLAP_AMP = 0.32F;   // wing beat amplitude (rad)
    private static final float HIND_LAG = Mth.HALF_PI;
    /**
     * This constant is unused; the amplitude boost is the literal 1.6 in setupAnim.
     */
    private static final float TELL_BUZZ = 1.6F;   // warning-mode wing amplitude boost
    private static final float CURL = 0.28F;       // abdomen curl on the tell (rad)
    private static final float SWEEP = 0.55F;      // dive wing sweep (rad)

    private final ModelPart body;
    private final ModelPart head;
    private final ModelPart[] abdomen = new ModelPart[4];
    private final ModelPart[] wings = new ModelPart[4];
    /**
     * The sign multiplies both zRot and yRot, so right wings move as mirror images of the left.
     */
    private final float[] wingSide = new float[4];  // +1 left, -1 right: mirrors the pose across the body
    private final float[] wingLag = new float[4];   // forewing 0, hindwing HIND_LAG
    private final ModelPart[] legs = new ModelPart[6]; // left then right, three per side
    private final ModelPart[] tips = new ModelPart[6]; // the folding foot segment of each leg

    public MeganeuraModel(ModelPart root) {
        super(root);
        this.body = root.getChild("body");
        this.head = body.getChild("head");
        this.abdomen[0] = body.getChild("abdomen1");
        for (int i = 1; i < 4; i++) {
            abdomen[i] = abdomen[i - 1].getChild("abdomen" + (i + 1));
        }
        String[] wing = {"left_forewing", "right_forewing", "left_hindwing", "right_hindwing"};
        for (int i = 0; i < 4; i++) {
            wings[i] = body.getChild(wing[i]);
        }
        // Left wings take the positive angle; right wings mirror to the negative.
        wingSide[0] = 1.0F;
        wingSide[1] = -1.0F;
        wingSide[2] = 1.0F;
        wingSide[3] = -1.0F;
        // Only the hindwings lag; the forewings stay at 0 from array initialisation.
        wingLag[2] = HIND_LAG;
        wingLag[3] = HIND_LAG;
        String[] side = {"left", "right"};
        for (int s = 0, k = 0; s < 2; s++) {
            for (int i = 0; i < 3; i++, k++) {
                legs[k] = body.getChild(side[s] + "_leg" + i);
                tips[k] = legs[k].getChild(side[s] + "_leg" + i + "_tip");
            }
        }
    }

    /** Meganeura is drawn at 1.55 times unit scale. */
    public static LayerDefinition createBodyLayer() {
        return LayerDefinition.create(MeganeuraMesh.create(), 128, 64)
                .apply(MeshTransformer.scaling(1.55F));
    }

    @Override
    public void setupAnim(MeganeuraRenderer.State s) {
        super.setupAnim(s);
        float t = s.ageInTicks;
        float tell = s.tell;
        float swoop = s.swoop;

        // --- Wing beat and sweep, independent channels ---
        // The tell speeds up and widens the beat; the swoop damps it.
        float rate = FLAP_RATE * (1.0F + 0.5F * tell);
        // Worked example: at tell 1 and swoop 0 the amplitude is 0.32*2.6≈0.83 rad, while at swoop
        // 1 alone it is 0.32*0.4≈0.13 rad.
        float amp = FLAP_AMP * (1.0F + 1.6F * tell) * (1.0F - 0.60F * swoop);

        float beat = t * rate;
        for (int i = 0; i < 4; i++) {
            // Hindwings lag the forewings by a quarter cycle.
            wings[i].zRot += -wingSide[i] * amp * Mth.sin(beat - wingLag[i]);
            // Dive: every wing sweeps, mirrored across the body via wingSide.
            wings[i].yRot += -wingSide[i] * SWEEP * swoop;
        }

        // --- Body posture: pitched down into the dive, raised slightly on the tell ---
        body.xRot += 0.35F * swoop - 0.12F * tell;
        // Head pitch is added on top of body pitch, since the head is a child of the body.
        head.xRot += 0.15F * tell + 0.10F * swoop;

        // --- Abdomen: tell curls it; otherwise a small idle wave ---
        for (int i = 0; i < 4; i++) {
            // Curl and idle drift apply to every segment, so the total curl grows along the chain;
            // at tell 1 it is 4*0.28=1.12 rad.
            abdomen[i].xRot += CURL * tell
                    + 0.04F * Mth.sin(t * 0.15F - i * 0.7F) * (1.0F - tell)
                    - 0.08F * swoop;
            // Small idle sway, damped while telling.
            abdomen[i].yRot += (0.05F * Mth.sin(t * 0.11F - i * 0.6F)) * (1.0F - tell);
        }

        // --- Legs reach forward with the tips folded during the tell or the swoop ---
        float reach = Math.max(tell, swoop);
        for (int i = 0; i < 6; i++) {
            // The leg and tip turn in opposite directions, so the tip folds back while the leg
            // reaches forward.
            legs[i].xRot += -0.6F * reach;
            tips[i].xRot += 0.5F * reach;
        }
    }
}
