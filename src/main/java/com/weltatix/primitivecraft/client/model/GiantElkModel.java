package com.weltatix.primitivecraft.client.model;

import com.weltatix.primitivecraft.client.GiantElkRenderer;
import com.weltatix.primitivecraft.entity.herd.gait.GiantElkGait;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshTransformer;
import net.minecraft.util.Mth;

/**
 * Pose-only model for the giant elk. Reads the {@link GiantElkRenderer.State} and
 * applies body, head and tail motion; all leg rotations are left to {@link HerdLegs}.
 */
public class GiantElkModel extends EntityModel<GiantElkRenderer.State> {

    private final ModelPart body;
    private final ModelPart neck;
    private final ModelPart head;
    private final ModelPart leftEar;
    private final ModelPart leftAntler;
    private final ModelPart rightAntler;
    private final ModelPart tail;
    private final ModelPart saddle;
    private final HerdLegs legs;
    /**
     * Reused each frame to avoid allocation; cleared at the start of every leg pass so last
     * frame's offsets never leak into this one.
     */
    private final Map<String, float[]> plant = new HashMap<>();

    public GiantElkModel(ModelPart root) {
        super(root);
        this.body = root.getChild("body");
        this.neck = body.getChild("neck");
        this.head = neck.getChild("head");
        this.leftEar = head.getChild("left_ear");
        this.leftAntler = head.getChild("left_antler");
        this.rightAntler = head.getChild("right_antler");
        this.tail = body.getChild("tail");
        this.saddle = body.getChild("saddle");
        this.legs = new HerdLegs(GiantElkGait.SPEC, body);
    }

    /** Adult layer at full size. */
    public static LayerDefinition createBodyLayer() {
        return LayerDefinition.create(GiantElkMesh.create(), GiantElkMesh.TEXTURE_WIDTH,
                GiantElkMesh.TEXTURE_HEIGHT);
    }

    /** Calf layer, scaled by {@link GiantElkGait#SPEC}'s young scale. */
    public static LayerDefinition createCalfLayer() {
        // Scaling applies to the whole tree, pivots included, so the calf keeps the adult's
        // proportions apart from the head scale in setupAnim.
        return createBodyLayer().apply(MeshTransformer.scaling(GiantElkGait.SPEC.youngScale()));
    }

    @Override
    public void setupAnim(GiantElkRenderer.State s) {
        // super.setupAnim resets every part to its mesh pose first; all writes below are deltas
        // (+=, -=) and rely on that reset.
        super.setupAnim(s);
        float phase = s.phase;
        float amount = s.amount;
        float run = s.run;
        float age = s.ageInTicks;
        float twoPi = (float) Math.PI * 2.0F;
        // walk and gallop split amount by run: at amount 1, run 0.25 gives walk 0.75 and gallop
        // 0.25, so the two blends always sum to amount.
        float walk = amount * (1.0F - run);
        float gallop = amount * run;

        // ── gait motion on the body ──────────────────────────────────────────
        body.y += 0.3F * walk * Mth.cos(twoPi * 2.0F * phase) // walk bounce, twice per cycle
                + gallop * (1.2F * Mth.sin(twoPi * phase) + 1.0F); // gallop lift
        // Gallop pitch rocks once per cycle, a quarter cycle apart from the sine lift above.
        body.xRot += 0.06F * gallop * Mth.cos(twoPi * phase);
        neck.xRot += 0.08F * walk * Mth.sin(twoPi * 2.0F * phase) // walk nod
                - 0.12F * gallop * Mth.cos(twoPi * phase) // gallop reach
                + 0.25F * gallop; // neck stretched forward while galloping

        float rear = s.rear;
        // Grazing lowers neck and head.
        neck.xRot += 1.2F * s.graze;
        head.xRot += 0.4F * s.graze;
        // Positive xRot dips the nose, so subtracting tips it up; at full rear the body pitches
        // -0.75 rad and rises 4 units.
        body.xRot -= 0.75F * rear; // rearing tips the body nose-up
        body.y -= 4.0F * rear;
        neck.xRot -= 0.3F * rear;

        // ── head look-around: yaw clamped to ±45°, pitch to ±30° ─────────────
        float yaw = Mth.clamp(s.yRot, -45.0F, 45.0F) * ((float) Math.PI / 180F);
        // Yaw is shared between neck (half) and head (0.4), so at the 45° clamp the head turns
        // about 0.9 × 45° ≈ 40° in total.
        neck.yRot += yaw * 0.5F;
        head.yRot += yaw * 0.4F;
        head.xRot += Mth.clamp(s.xRot, -30.0F, 30.0F) * ((float) Math.PI / 180F) * 0.5F;

        // ── ear twitch: a sharp peak of a slow sine ──────────────────────────
        leftEar.zRot -= 0.4F * (float) Math.pow(Math.max(0.0F, Mth.sin(age * 0.10F)), 16.0D);
        // ── tail: idle flick plus raised while galloping ─────────────────────
        tail.xRot -= 0.3F * (float) Math.pow(Math.max(0.0F, Mth.sin(age * 0.07F)), 8.0D) + 0.5F * gallop;

        // ── gating ───────────────────────────────────────────────────────────
        leftAntler.visible = s.stag && !s.isBaby;
        // Antlers need both flags: stag and not baby.
        rightAntler.visible = s.stag && !s.isBaby;
        saddle.visible = s.saddled;

        // Calves get a proportionally larger head.
        if (s.isBaby) {
            // Scale is set only for babies; the reset in super.setupAnim restores 1.0 for adults,
            // so no else branch is needed.
            head.xScale = 1.35F;
            head.yScale = 1.35F;
            head.zScale = 1.35F;
        }

        // ── legs: per-leg plant offsets for rearing and airborne poses ───────
        plant.clear();
        float air = s.air;
        // Offsets are built only when rearing or airborne; an empty map leaves HerdLegs on its
        // plain gait.
        if (rear > 0.0F || air > 0.0F) {
            // Front legs lift and tuck; while rearing they paw in anti-phase.
            float lift = Mth.sin(age * 0.5F);
            // Each entry is two floats; the ±0.25 lift term has opposite signs on left and right,
            // so the front hooves paw in anti-phase.
            plant.put("left_front", new float[]{-3.0F * rear - 2.0F * air, 9.0F * rear * (0.75F + 0.25F * lift) + 8.0F * air});
            plant.put("right_front", new float[]{-3.0F * rear - 2.0F * air, 9.0F * rear * (0.75F - 0.25F * lift) + 8.0F * air});
            // Hind legs tuck only while airborne.
            if (air > 0.0F) {
                // Hind offsets scale with air alone; rearing keeps the hind legs planted as
                // support.
                plant.put("left_hind", new float[]{3.0F * air, 6.0F * air});
                plant.put("right_hind", new float[]{3.0F * air, 6.0F * air});
            }
        }
        legs.pose(phase, amount, run, plant);
    }
}
