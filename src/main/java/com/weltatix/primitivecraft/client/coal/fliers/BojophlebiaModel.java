package com.weltatix.primitivecraft.client.coal.fliers;

import com.weltatix.primitivecraft.client.model.BojophlebiaMesh;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.util.Mth;

/**
 * Bojophlebia - a scribble-winged flier. The wing beat swells and fades with a slow-cycling
 * 'dance' strength, the wings fold when it isn't flying, the body pitches nose-up while it
 * rises, and when spent the wings go slack, the body drops and the legs splay and twitch.
 */
public class BojophlebiaModel extends EntityModel<BojophlebiaRenderer.State> {

    /**
     * Beat phase advances 0.85 rad per tick, so one full wing stroke takes about 2π/0.85 ≈ 7.4
     * ticks.
     */
    private static final float FLAP_RATE = 0.85f;  // hesitant, heavy beat
    private static final float FLAP_AMP = 0.62f;
    private static final float FOLD = 1.45f;
    private static final float SPENT_DROP = 4.5f;
    private static final float RISE_PITCH = -0.75f;
    /**
     * Index 0 is left and 1 is right; every per-side array and every sign flip below relies on
     * this order.
     */
    private static final String[] SIDES = {"left", "right"};

    private final ModelPart body;
    private final ModelPart head;
    private final ModelPart[] abdomen = new ModelPart[3];
    private final ModelPart[] tail = new ModelPart[3];
    private final ModelPart[] forewing = new ModelPart[2];
    private final ModelPart[] hindwing = new ModelPart[2];
    private final ModelPart[] antenna = new ModelPart[2];
    private final ModelPart[] foreleg = new ModelPart[2];
    private final ModelPart[] leg = new ModelPart[2];
    private final ModelPart[] hindleg = new ModelPart[2];

    /**
     * Child names must match the mesh exactly, since getChild is looked up by name; the abdomen
     * and tail are chained, each segment a child of the one before.
     */
    public BojophlebiaModel(ModelPart root) {
        super(root, RenderTypes::entityTranslucent); // semi-transparent scribble-wings
        this.body = root.getChild("body");
        this.head = body.getChild("head");
        this.abdomen[0] = body.getChild("abdomen1");
        this.abdomen[1] = abdomen[0].getChild("abdomen2");
        this.abdomen[2] = abdomen[1].getChild("abdomen3");
        this.tail[0] = abdomen[2].getChild("left_tail");
        this.tail[1] = abdomen[2].getChild("mid_tail");
        this.tail[2] = abdomen[2].getChild("right_tail");
        for (int i = 0; i < 2; i++) {
            String s = SIDES[i];
            this.forewing[i] = body.getChild(s + "_forewing");
            this.hindwing[i] = body.getChild(s + "_hindwing");
            this.antenna[i] = head.getChild(s + "_antenna");
            this.foreleg[i] = body.getChild(s + "_foreleg");
            this.leg[i] = body.getChild(s + "_leg");
            this.hindleg[i] = body.getChild(s + "_hindleg");
        }
    }

    public static LayerDefinition createBodyLayer() {
        return LayerDefinition.create(BojophlebiaMesh.create(), 64, 64);
    }

    /**
     * All rotations and offsets are added with +=, on top of the pose that super.setupAnim resets,
     * so the terms stack instead of overwriting each other.
     */
    @Override
    public void setupAnim(BojophlebiaRenderer.State s) {
        super.setupAnim(s);
        float t = s.ageInTicks;
        float fly = s.fly;
        float rise = s.rise;
        float spent = s.spent;

        // Dance runs 0..1 with a period of about 2π/0.07 ≈ 90 ticks; beat strength then spans 45%
        // to 100% of FLAP_AMP·fly.
        float flap = t * FLAP_RATE;
        // an erratic 'dance' term: a slow cycle that swells and fades the beat strength
        float dance = 0.5f + 0.5f * Mth.sin(t * 0.07f);
        // beat amplitude: scaled by flight and the dance strength, gone when spent
        float beat = FLAP_AMP * fly * (1f - spent) * (0.45f + 0.55f * dance);
        // extra wing raise while the dance strength is low
        float droop = 0.35f * fly * (1f - dance) * (1f - spent);
        // With sgn = +1 for left and -1 for right, the same fold value mirrors across the body.
        for (int i = 0; i < 2; i++) {
            float sgn = i == 0 ? 1f : -1f;
            // Fully folded at fly = 0 and spent = 0 this is FOLD = 1.45 rad; at spent = 1 every
            // term but -0.1 drops out, leaving slack wings.
            float fold = beat * Mth.sin(flap) + droop + FOLD * (1f - fly) * (1f - spent) - 0.1f * spent;
            forewing[i].zRot += -sgn * fold;
            hindwing[i].zRot += -sgn * fold;
        }

        // the body bobs with the beat while flying and drops when spent
        body.y += -0.6f * fly * Mth.sin(flap) * (1f - spent) + SPENT_DROP * spent;
        // nose-up pitch while rising, plus a light tilt while the dance strength is low
        body.xRot += RISE_PITCH * rise + 0.12f * fly * (1f - dance) * (1f - rise);

        // abdomen sways gently, sags when spent and lifts while rising
        for (int i = 0; i < 3; i++) {
            // Phase shifts of 0.7 per segment send the sway down the abdomen as a wave; since each
            // segment is a child of the last, the rotations compound along the chain.
            abdomen[i].xRot += 0.06f * Mth.sin(t * 0.1f - i * 0.7f) * (1f - spent) + 0.05f * spent + 0.12f * rise;
        }

        // the three tail filaments sway, lifting while rising or spent
        for (int i = 0; i < 3; i++) {
            // Side is 1, 0, -1, so the middle filament gets no yaw and the outer two swing in
            // opposite directions.
            float side = (1 - i); // 1 (left), 0 (mid), -1 (right)
            tail[i].xRot += 0.05f * Mth.sin(t * 0.09f + side) + 0.25f * rise + 0.12f * spent;
            tail[i].yRot += side * 0.08f * Mth.sin(t * 0.13f + side);
        }

        // spent: legs splay outward, forelegs twitch in short sharp pulses
        float restTuck = 0.25f * spent * (float) Math.pow(Math.max(0f, Mth.sin(t * 0.9f)), 8.0);
        // Raising sin to the 8th power keeps only its peaks, so the twitch is a short spike once
        // per cycle (about 7 ticks) and stays 0 for the rest.
        for (int i = 0; i < 2; i++) {
            float sgn = i == 0 ? 1f : -1f;
            foreleg[i].zRot += -sgn * (0.6f * spent + restTuck);
            leg[i].zRot += -sgn * 0.5f * spent;
            hindleg[i].zRot += -sgn * 0.5f * spent;
            antenna[i].yRot += sgn * 0.1f * Mth.sin(t * 0.2f + sgn);
        }

        // head follows heading / pitch, fading out when spent
        head.yRot += Mth.clamp(s.yRot, -40f, 40f) * Mth.DEG_TO_RAD * 0.6f * (1f - spent);
        // Input angles are in degrees and clamped to ±40° and ±30° before conversion, which limits
        // the head to roughly ±24° yaw and ±12° pitch.
        head.xRot += Mth.clamp(s.xRot, -30f, 30f) * Mth.DEG_TO_RAD * 0.4f * (1f - spent);
    }
}
