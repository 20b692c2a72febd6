package com.weltatix.primitivecraft.client.coal.fliers;

import com.weltatix.primitivecraft.client.model.MazothairosMesh;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.util.Mth;

/**
 * Mazothairos - a small flier with a beak. The wings beat while flying, beat faster, wider and
 * raised while telling, pull back while striking (stab), and fold tight while clinging to a wall.
 * The beak swings forward on tell / stab and further while clinging; the legs draw up in flight
 * and grip when clinging.
 */
public class MazothairosModel extends EntityModel<MazothairosRenderer.State> {

    private static final float FLAP_RATE = 1.1f; // beat rate
    private static final float FLAP_AMP = 0.42f; // base beat amplitude
    /**
     * Hindwing phase lags a quarter stroke behind the forewing.
     */
    private static final float HIND_LAG = Mth.HALF_PI; // hindwing trails the forewing
    private static final float TELL_RAISE = 0.55f; // wings raised while telling
    private static final float TELL_BUZZ = 0.8f; // extra beat amplitude while telling
    /**
     * BEAK_REST, BEAK_TELL and BEAK_FEED are declared but not referenced in setupAnim.
     */
    private static final float BEAK_REST = 0.55f;
    private static final float BEAK_TELL = -1.0f;
    private static final float BEAK_FEED = -1.45f;
    private static final float ABDO_TELL = 0.22f; // abdomen raised while telling
    private static final String[] SIDES = {"left", "right"};

    private final ModelPart body;
    private final ModelPart head;
    private final ModelPart beak;
    private final ModelPart[] abdomen = new ModelPart[3];
    private final ModelPart[] antenna = new ModelPart[2];
    private final ModelPart[] cercus = new ModelPart[2];
    private final ModelPart[] forewing = new ModelPart[2];
    private final ModelPart[] hindwing = new ModelPart[2];
    private final ModelPart[][] leg = new ModelPart[2][3];
    private final ModelPart[][] legTip = new ModelPart[2][3];

    public MazothairosModel(ModelPart root) {
        super(root, RenderTypes::entityTranslucent); // the see-through wings alpha-blend over the body beneath
        this.body = root.getChild("body");
        ModelPart prothorax = body.getChild("prothorax");
        this.head = prothorax.getChild("head");
        this.beak = head.getChild("beak");
        this.abdomen[0] = body.getChild("abdomen1");
        this.abdomen[1] = abdomen[0].getChild("abdomen2");
        this.abdomen[2] = abdomen[1].getChild("abdomen3");
        for (int i = 0; i < 2; i++) {
            String s = SIDES[i];
            this.antenna[i] = head.getChild(s + "_antenna");
            this.cercus[i] = abdomen[2].getChild(s + "_cercus");
            this.forewing[i] = body.getChild(s + "_forewing");
            this.hindwing[i] = body.getChild(s + "_hindwing");
            for (int k = 0; k < 3; k++) {
                leg[i][k] = body.getChild(s + "_leg" + k);
                legTip[i][k] = leg[i][k].getChild(s + "_leg" + k + "_tip");
            }
        }
    }

    public static LayerDefinition createBodyLayer() {
        return LayerDefinition.create(MazothairosMesh.create(), 64, 64);
    }

    @Override
    public void setupAnim(MazothairosRenderer.State s) {
        super.setupAnim(s);
        float t = s.ageInTicks;
        float fly = s.fly;
        float tell = s.tell;
        float stab = s.stab;
        float cling = s.cling;

        // beat: faster and wider while telling, damped while striking, stopped while clinging
        float beat = t * FLAP_RATE * (1f + 0.6f * tell);
        // Clinging zeroes the amplitude completely, while a full strike halves it.
        float amp = FLAP_AMP * (1f + TELL_BUZZ * tell) * fly * (1f - cling) * (1f - 0.5f * stab);
        for (int i = 0; i < 2; i++) {
            float sgn = i == 0 ? 1f : -1f;
            // tell adds an upward raise, strike and cling sweep the wings back
            forewing[i].zRot += -sgn * (amp * Mth.sin(beat) + (TELL_RAISE * tell) - 0.12f * cling);
            hindwing[i].zRot += -sgn * (amp * Mth.sin(beat - HIND_LAG) + (TELL_RAISE * tell) - 0.12f * cling);
            forewing[i].yRot += sgn * (0.35f * stab + 0.15f * cling);
            hindwing[i].yRot += sgn * (0.35f * stab + 0.15f * cling);
        }

        // small bob with the beat; pitch down while striking, up while telling
        body.y += -0.5f * fly * Mth.sin(beat) * (1f - cling);
        body.xRot += 0.30f * stab - 0.08f * tell;

        // beak swings forward while telling or striking (whichever is stronger), further while clinging
        beak.xRot += -1.55f * Math.max(tell, stab) - 2.0f * cling;
        head.xRot += -0.2f * tell + 0.15f * stab;

        // abdomen rides up while telling, sways gently otherwise, pumps while clinging
        for (int i = 0; i < 3; i++) {
            // The sway is weighted by (1 - tell), so a full tell leaves only the fixed 0.22 raise
            // and the cling pump.
            abdomen[i].xRot += ABDO_TELL * tell + 0.05f * Mth.sin(t * 0.12f - i * 0.8f) * (1f - tell)
                    + 0.06f * cling * Mth.sin(t * 0.30f - i);
        }
        for (int i = 0; i < 2; i++) {
            float sgn = i == 0 ? 1f : -1f;
            antenna[i].yRot += sgn * 0.15f * Mth.sin(t * 0.17f + sgn);
            cercus[i].yRot += sgn * 0.06f * Mth.sin(t * 0.1f + sgn);
            for (int k = 0; k < 3; k++) {
                // legs draw up in flight, reach forward and splay out to grip the wall when clinging
                leg[i][k].xRot += 0.9f * fly * (1f - cling) - 0.7f * cling;
                leg[i][k].zRot += -sgn * 0.5f * cling;
                legTip[i][k].xRot += 0.3f * fly * (1f - cling) - 0.4f * cling;
            }
        }

        // The head still follows yRot here, so the renderer sets yRot to 0 while clinging to stop
        // it turning.
        head.yRot += Mth.clamp(s.yRot, -40f, 40f) * Mth.DEG_TO_RAD * 0.6f;
        head.xRot += Mth.clamp(s.xRot, -30f, 30f) * Mth.DEG_TO_RAD * 0.4f;
    }
}
