package com.weltatix.primitivecraft.client.river;

import com.weltatix.primitivecraft.client.model.HyneriaMesh;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.util.Mth;

/** Hyneria, built from {@link HyneriaMesh}. It swims by a body wave running from head to caudal fin, steers by
 * bending the tail sections, and layers the charge, lunge, hold and flop poses read from the render state onto
 * the head, jaw and fins. */
public class HyneriaModel extends EntityModel<HyneriaRenderer.State> {

    /** Per-section body-wave weight, head to caudal fin. */
    private static final float[] WAVE_WEIGHT = {-0.25f, 0.10f, 0.35f, 0.55f, 0.75f, 0.90f, 1.0f};
    /**
     * Each section lags the one ahead of it by 0.9 rad of phase, so the wave runs from head to
     * tail.
     */
    private static final float WAVE_LAG = 0.9f;

    private static final String[] SIDES = {"left", "right"};

    private final ModelPart trunk, head, jaw, dorsal1, dorsal2;
    /** Forward to aft: head, trunk, tail1..tail4, caudal. */
    private final ModelPart[] chain = new ModelPart[7];
    private final ModelPart[] pectoral = new ModelPart[2];
    private final ModelPart[] pelvic = new ModelPart[2];

    public HyneriaModel(ModelPart root) {
        super(root);
        this.trunk = root.getChild("trunk");
        this.head = this.trunk.getChild("head");
        this.jaw = this.head.getChild("jaw");
        ModelPart tail1 = this.trunk.getChild("tail1");
        ModelPart tail2 = tail1.getChild("tail2");
        ModelPart tail3 = tail2.getChild("tail3");
        ModelPart tail4 = tail3.getChild("tail4");
        this.chain[0] = this.head;
        this.chain[1] = this.trunk;
        this.chain[2] = tail1;
        this.chain[3] = tail2;
        this.chain[4] = tail3;
        this.chain[5] = tail4;
        this.chain[6] = tail4.getChild("caudal");
        this.dorsal1 = tail1.getChild("dorsal1");
        this.dorsal2 = tail2.getChild("dorsal2");
        for (int i = 0; i < 2; i++) {
            this.pectoral[i] = this.trunk.getChild(SIDES[i] + "_pectoral");
            this.pelvic[i] = tail1.getChild(SIDES[i] + "_pelvic");
        }
    }

    /** Registers the model at {@link HyneriaRenderer#LAYER}. */
    public static LayerDefinition createBodyLayer() {
        return LayerDefinition.create(HyneriaMesh.create(), 128, 64);
    }

    @Override
    public void setupAnim(HyneriaRenderer.State s) {
        // super.setupAnim resets the pose, which is why every rotation below can use += and not
        // build up from frame to frame.
        super.setupAnim(s);
        float age = s.ageInTicks;
        float wave = s.wave;
        float charge = s.charge;
        float lunge = s.lunge;
        float hold = s.hold;
        float flop = s.flop;

        // Body-wave swim: each section bends by its weight of the phase-lagged wave. The amplitude grows with
        // swimming, charging and holding, is damped during a lunge and fades out entirely while flopping.
        float wavesOn = 0.08f + 0.14f * s.swim + 0.10f * charge + 0.08f * hold;
        // A full flop removes the wave entirely; a full lunge keeps only 30% of it.
        float live = wavesOn * (1.0f - 0.7f * lunge) * (1.0f - flop);
        for (int i = 0; i < this.chain.length; i++) {
            this.chain[i].yRot += live * WAVE_WEIGHT[i] * Mth.sin(wave - i * WAVE_LAG);
            // Only the tail sections (tail1 to caudal) steer and thrash. The head and trunk take
            // the wave alone.
            if (i >= 2) this.chain[i].yRot += -s.turn * 0.3f + flop * 0.32f * Mth.sin(age * 0.6f);
        }
        // The head swings against the flopping tail and shakes while holding.
        this.head.yRot += -flop * 0.3f * Mth.sin(age * 0.6f) + hold * 0.22f * Mth.sin(age * 0.9f);
        // The head dips slightly during a lunge.
        this.head.xRot += -0.15f * lunge;

        // Pitch the body with the entity's look pitch.
        this.trunk.xRot += s.xRot * Mth.DEG_TO_RAD;
        // The jaw opens on the charge, gapes on the lunge, works while holding and flopping, and drifts slowly
        // at rest.
        this.jaw.xRot += 0.25f * charge
                + 0.95f * lunge
                + 0.20f * hold
                + flop * 0.30f * (0.5f + 0.5f * Mth.sin(age * 0.4f))
                + 0.03f * Mth.sin(age * 0.05f);

        // The dorsals follow the body wave; the pectorals scull and spread on the lunge, the pelvics follow.
        this.dorsal1.zRot += 0.06f * Mth.sin(wave - WAVE_LAG * 2);
        // The dorsal phases match the wave on their own chain sections: tail1 is index 2 and tail2
        // is index 3.
        this.dorsal2.zRot += 0.08f * Mth.sin(wave - WAVE_LAG * 3);

        for (int i = 0; i < 2; i++) {
            float side = i == 0 ? 1f : -1f;
            // The two sides are offset by 2 rad of phase, so the fins do not beat in unison.
            // Quiver fades out as the lunge takes over.
            float quiver = 0.15f * Mth.sin(age * 0.2f + side) * (1.0f - lunge);
            this.pectoral[i].xRot += quiver + 0.30f * lunge;
            this.pectoral[i].yRot += side * (0.40f * lunge - 0.20f * charge);
            this.pelvic[i].xRot += 0.6f * quiver;
            this.pelvic[i].yRot += side * 0.30f * lunge;
        }
    }
}
