package com.weltatix.primitivecraft.client.model;

import com.weltatix.primitivecraft.client.DogRenderState;
import com.weltatix.primitivecraft.entity.herd.gait.IceAgeDogGait;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshTransformer;
import net.minecraft.util.Mth;

/**
 * Animated Ice Age Dog. Leg timing lives in the {@link IceAgeDogGait}
 * spec; this class poses the body, head, ears, jaw and tail for gait,
 * sit, anger, head tilt, wet-shake and look cues.
 */
public class IceAgeDogModel extends EntityModel<DogRenderState> {
    private final ModelPart body;
    private final ModelPart mane;
    private final ModelPart head;
    private final ModelPart jaw;
    private final ModelPart leftEar;
    private final ModelPart rightEar;
    private final ModelPart tail;
    private final HerdLegs legs;
    /**
     * Reused every frame and cleared before filling, so plant overrides from a sitting frame never
     * leak into a standing one.
     */
    private final Map<String, float[]> plant = new HashMap<>();

    public IceAgeDogModel(ModelPart root) {
        super(root);
        this.body = root.getChild("body");
        this.mane = body.getChild("mane");
        this.head = body.getChild("head");
        this.jaw = head.getChild("jaw");
        this.leftEar = head.getChild("left_ear");
        this.rightEar = head.getChild("right_ear");
        this.tail = body.getChild("tail");
        // Legs resolve their parts from body by the gait spec's names, so the mesh must contain
        // every leg the spec lists.
        this.legs = new HerdLegs(IceAgeDogGait.SPEC, body);
    }

    public static LayerDefinition createBodyLayer() {
        return LayerDefinition.create(IceAgeDogMesh.create(), 64, 64);
    }

    /** The pup model: the adult layer scaled by the gait spec's young scale. */
    public static LayerDefinition createPupLayer() {
        // Scaling is applied to the built layer, so pup and adult share part names and animation
        // code.
        return createBodyLayer().apply(MeshTransformer.scaling(IceAgeDogGait.SPEC.youngScale()));
    }

    /** The collar model: the body's parts with only a ring box on the mane. */
    public static LayerDefinition createCollarLayer() {
        // These dimensions must agree with IceAgeDogCollarMesh's TEXTURE_WIDTH and TEXTURE_HEIGHT.
        return LayerDefinition.create(IceAgeDogCollarMesh.create(), 32, 16);
    }

    /** The pup collar layer: the adult collar at pup scale. */
    public static LayerDefinition createPupCollarLayer() {
        return createCollarLayer().apply(MeshTransformer.scaling(IceAgeDogGait.SPEC.youngScale()));
    }

    /** The armour layer: plates on the body and mane. */
    public static LayerDefinition createArmorLayer() {
        return LayerDefinition.create(IceAgeDogArmorMesh.create(), 64, 64);
    }

    /** Wet-shake roll: a fast oscillation under one half-sine envelope;
     *  0 when idle or once the shake has finished. The offset gives each
     *  body part its own instant in the shake. */
    public static float shakeRoll(float shakeAnim, float offset) {
        if (shakeAnim <= 0.0f) {
            return 0.0f;
        }
        // The shake spans 1.8 units of shakeAnim; t is clamped, so past the end both sines go to 0
        // at t = 1. With 11 cycles under the envelope, the peak roll is about 0.15π, or 27
        // degrees.
        float t = Mth.clamp((shakeAnim + offset) / 1.8f, 0.0f, 1.0f);
        return Mth.sin(t * (float) Math.PI)
                * Mth.sin(t * (float) Math.PI * 11.0f)
                * 0.15f * (float) Math.PI;
    }

    @Override
    public void setupAnim(DogRenderState state) {
        // Parts are reset by super first, so the += below build on rest pose rather than
        // accumulating across frames.
        super.setupAnim(state);
        float phase = state.phase;     // gait cycle 0..1
        float amount = state.amount;   // motion intensity 0..1
        float run = state.run;         // run blend 0..1
        float age = state.ageInTicks;
        float tau = (float) (Math.PI * 2.0);

        // Walk and gallop split amount by run; at run 0.5 and amount 1, each contributes half.
        float walk = amount * (1.0f - run);
        float gallop = amount * run;
        float sit = state.sitting ? 1.0f : 0.0f;
        float angry = state.angry ? 1.0f : 0.0f;

        // Body: vertical bob in the walk; in the gallop a bigger bob and
        // a rigid whole-body pitch.
        body.y += walk * (0.2f * Mth.cos(2.0f * tau * phase))
                + gallop * (0.6f * Mth.sin(tau * phase) + 0.4f);
        body.xRot += 0.07f * gallop * Mth.cos(tau * phase);
        head.xRot += 0.05f * walk * Mth.sin(tau * 2.0f * phase)
                + 0.10f * gallop;

        // Sitting: settle onto the haunches (hind legs bend via the plant
        // pose below); angry tilts the head, ears and jaw.
        body.xRot -= 0.5f * sit;
        body.y += 1.6f * sit;
        head.xRot += 0.5f * sit + 0.25f * angry;
        mane.xRot += 0.25f * sit;
        leftEar.xRot -= 0.8f * angry;
        rightEar.xRot -= 0.8f * angry;
        jaw.xRot += 0.25f * angry;

        // headRoll tilts the head sideways; shakeAnim rolls body and head,
        // the body a little behind the head.
        head.zRot += state.headRoll;
        // The -0.16 offset makes the body lag the head in the shake; near the start it stays 0,
        // because t clamps at 0.
        body.zRot += shakeRoll(state.shakeAnim, -0.16f);
        head.zRot += shakeRoll(state.shakeAnim, 0.0f);

        // Head look: angles arrive in degrees; the model's rotations are radians.
        head.yRot += state.yRot * Mth.DEG_TO_RAD;
        head.xRot += state.xRot * Mth.DEG_TO_RAD;

        // Tail: raised by the tail angle, lowered when sitting; wags side
        // to side, wider in motion.
        float amp = 0.3f + 0.7f * amount;
        tail.xRot += state.tailAngle - 0.63f - 0.9f * sit;
        tail.yRot += 0.25f * Mth.sin(age * 0.6f) * amp;

        if (state.isBaby) {
            // Scales are not part of this method's additive terms, so they rely on the reset in
            // super to drop back for adults.
            head.xScale = 1.4f;
            head.yScale = 1.4f;
            head.zScale = 1.4f;
        }

        // Hind legs fold toward the body while seated on the haunches.
        plant.clear();
        if (sit > 0.0f) {
            // Each value pair overrides the foot plant point passed to HerdLegs; -4.5 moves the
            // hind feet forward when fully seated.
            plant.put("left_hind", new float[]{-4.5f * sit, 0.0f});
            plant.put("right_hind", new float[]{-4.5f * sit, 0.0f});
        }
        legs.pose(phase, amount, run, plant);
    }
}
