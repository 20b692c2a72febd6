/*
 * Poses the Helicoprion each frame by adding offsets to the part rotations that the base setupAnim
 * leaves. The constructor caches the body, head, jaw, fins and the head-to-caudal chain once.
 * setupAnim then pitches the body, runs the wave along the chain, and blends the jaw between the
 * tell display and the slash snap, while the fins flutter from age alone.
 */
package com.weltatix.primitivecraft.client.model;

import com.weltatix.primitivecraft.client.ocean.HelicoprionRenderer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.util.Mth;

/**
 * The Helicoprion's pose: a body wave from head through the caudal fin off one shared phase
 * with a growing downstream lag, plus the charge display (jaw drop, head and fins) and the
 * slash thrash on top.
 */
public class HelicoprionModel extends EntityModel<HelicoprionRenderer.State> {
    // Body-wave chain.
    private static final String[] WAVE = {"head", "tail1", "tail2", "tail3", "caudal"};
    /**
     * Indexed like WAVE. The negative head amplitude swings the head against the tail. At
     * swimPhase 0.5 and full swimAmount, the caudal yaw is 0.38·sin(2π·0.04) ≈ 0.095.
     */
    private static final float[] AMPS = {-0.06F, 0.12F, 0.22F, 0.30F, 0.38F};
    /**
     * Each lag is a fraction of one cycle subtracted from the phase, so every link trails the one
     * in front.
     */
    private static final float[] LAGS = {0.0F, 0.10F, 0.22F, 0.34F, 0.46F};

    // Charge display pose and slash thrash.
    private static final float TELL_JAW = 0.75F, TELL_HEAD = -0.14F, TELL_FINS = 0.25F;
    private static final float SLASH_JAW = -0.12F, SLASH_HEAD = 0.30F;

    private final ModelPart body;
    private final ModelPart head;
    private final ModelPart jaw;
    private final ModelPart leftFin;
    private final ModelPart rightFin;
    /** head..caudal, aligned with {@link #WAVE}. */
    private final ModelPart[] wave = new ModelPart[WAVE.length];

    public HelicoprionModel(ModelPart root) {
        super(root);
        this.body = root.getChild("body");
        this.head = this.body.getChild("head");
        this.jaw = this.head.getChild("jaw");
        this.leftFin = this.body.getChild("left_fin");
        this.rightFin = this.body.getChild("right_fin");
        ModelPart tail1 = this.body.getChild("tail1");
        ModelPart tail2 = tail1.getChild("tail2");
        ModelPart tail3 = tail2.getChild("tail3");
        this.wave[0] = this.head;
        this.wave[1] = tail1;
        this.wave[2] = tail2;
        this.wave[3] = tail3;
        this.wave[4] = tail3.getChild("caudal");
    }

    public static LayerDefinition createBodyLayer() {
        return LayerDefinition.create(HelicoprionMesh.create(), 128, 64);
    }

    @Override
    public void setupAnim(HelicoprionRenderer.State state) {
        super.setupAnim(state);
        // Pitch the whole body.
        this.body.xRot += state.xRot * Mth.DEG_TO_RAD;

        for (int i = 0; i < this.wave.length; i++)
            this.wave[i].yRot += AMPS[i] * state.swimAmount * Mth.sin(Mth.TWO_PI * (state.swimPhase - LAGS[i]));

        // s rises from 0 to 1 at slash 0.5 and falls back to 0 at slash 1, so the tell jaw drop
        // fades out exactly while the slash snap peaks.
        float s = Mth.sin(Mth.PI * Mth.clamp(state.slash, 0.0F, 1.0F));
        this.jaw.xRot += TELL_JAW * state.tell * (1.0F - s) + SLASH_JAW * s;
        this.head.xRot += TELL_HEAD * state.tell;
        this.head.yRot += SLASH_HEAD * s;

        float flutter = 0.08F * Mth.sin(state.ageInTicks * 0.2F);
        // The same terms are subtracted on the right fin, so the two fins mirror each other.
        this.leftFin.zRot += TELL_FINS * state.tell + flutter;
        this.rightFin.zRot -= TELL_FINS * state.tell + flutter;
    }
}
