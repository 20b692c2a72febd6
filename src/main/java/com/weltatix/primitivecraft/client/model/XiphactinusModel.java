package com.weltatix.primitivecraft.client.model;

import com.weltatix.primitivecraft.client.ocean.XiphactinusRenderer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.util.Mth;

/**
 * Swims procedurally: a travelling wave ripples from the head to the caudal fin,
 * each segment lagging the one before it and swinging wider toward the tail,
 * scaled by the swim amount. On top of that the mouth gapes, the belly swells
 * and drops while full, the body curls during a leap and the pectorals flutter
 * and spread.
 */
public class XiphactinusModel extends EntityModel<XiphactinusRenderer.State> {

    /** Wave amplitude per segment — grows toward the tail. */
    private static final float[] AMPS = {-0.05F, 0.1F, 0.2F, 0.28F, 0.36F};
    /** Phase lag per segment, in cycles of the swim wave. */
    private static final float[] LAGS = {0.0F, 0.12F, 0.24F, 0.36F, 0.48F};

    /**
     * Mouth and head swing are linear in gape, so at gape 1 the jaw opens by 0.95 rad and the head
     * tips up by 0.18 rad.
     */
    private static final float GAPE_JAW = 0.95F;   // hinge swing toward wide, rad
    private static final float GAPE_HEAD = -0.18F; // head tips up a touch
    private static final float FULL_SWELL = 0.45F;   // belly stretches taller while full
    private static final float FULL_DROP = 1.0F;      // …and bulges downward
    /**
     * Leap curl applies to tail1, tail2 and tail3 in that order.
     */
    private static final float[] LEAP_CURL = {0.12F, 0.18F, 0.24F};
    private static final float LEAP_FINS = 0.55F;

    private final ModelPart body;
    private final ModelPart belly;
    private final ModelPart head;
    private final ModelPart jaw;
    private final ModelPart leftFin;
    private final ModelPart rightFin;
    private final ModelPart[] wave = new ModelPart[5];

    public XiphactinusModel(ModelPart root) {
        super(root);
        this.body = root.getChild("body");
        this.belly = body.getChild("belly");
        this.head = body.getChild("head");
        this.jaw = head.getChild("jaw");
        this.leftFin = body.getChild("left_fin");
        this.rightFin = body.getChild("right_fin");
        ModelPart tail1 = body.getChild("tail1");
        ModelPart tail2 = tail1.getChild("tail2");
        ModelPart tail3 = tail2.getChild("tail3");
        // Index order must match AMPS and LAGS: head first, then tail segments front to back,
        // caudal fin last.
        this.wave[0] = head;
        this.wave[1] = tail1;
        this.wave[2] = tail2;
        this.wave[3] = tail3;
        this.wave[4] = tail3.getChild("caudal");
    }

    public static LayerDefinition createBodyLayer() {
        return LayerDefinition.create(XiphactinusMesh.create(), 128, 128);
    }

    @Override
    public void setupAnim(XiphactinusRenderer.State s) {
        super.setupAnim(s);

        // Pitch the whole body with the state's xRot (degrees).
        body.xRot += s.xRot * Mth.DEG_TO_RAD;

        // ---- Swimming: travelling wave × amplitude ----
        for (int i = 0; i < wave.length; i++) {
            // Segment i peaks a fraction LAGS[i] of a cycle after the head, so the caudal fin
            // trails by about half a wave; the head's negative amplitude turns it against the
            // tail.
            wave[i].yRot += AMPS[i] * s.swimAmount
                    * Mth.sin(Mth.TWO_PI * (s.swimPhase - LAGS[i]));
        }

        // ---- Gaping: heavy mandible hinges widest, the head yields a touch ----
        jaw.xRot += GAPE_JAW * s.gape;
        head.xRot += GAPE_HEAD * s.gape;

        // ---- Belly swell + drop while full ----
        float swell = 1.0F + 0.27F * s.full;
        belly.xScale = swell;
        belly.zScale = swell;
        belly.yScale = 1.0F + FULL_SWELL * s.full;
        // At full 1 the belly sits one model unit lower.
        belly.y += FULL_DROP * s.full;

        // ---- Mid-leap: curl the tail segments ----
        for (int i = 0; i < 3; i++) {
            // Only tail1 to tail3 curl, with the head at wave[0] and the caudal fin at wave[4]
            // left out; this depends on the order wave was filled in.
            wave[i + 1].xRot += LEAP_CURL[i] * s.leap;
        }

        // ---- Pectorals: spread during a leap, plus a constant flutter; mirrored per side ----
        float leapSpread = -LEAP_FINS * s.leap;
        // The flutter runs off ageInTicks, so it keeps going even while the fish is not swimming.
        float flutter = 0.07F * Mth.sin(s.ageInTicks * 0.18F);
        leftFin.zRot += leapSpread + flutter;
        // The right fin gets the negated sum so the two sides move as mirror images.
        rightFin.zRot -= leapSpread + flutter;
    }
}
