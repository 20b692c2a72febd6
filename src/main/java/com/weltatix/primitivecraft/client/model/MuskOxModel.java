package com.weltatix.primitivecraft.client.model;

import com.weltatix.primitivecraft.client.MuskOxRenderer;
import com.weltatix.primitivecraft.entity.herd.gait.MuskOxGait;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshTransformer;
import net.minecraft.util.Mth;

/**
 * The musk ox model. The base shell ({@link MuskOxMesh}) and the outer coat
 * ({@link MuskOxCoatMesh}) share one part layout, so both layers animate
 * through this {@code setupAnim}.
 *
 * <p>Animation:
 * <ul>
 *   <li>body bounce and pitch from the gait phase;</li>
 *   <li>legs posed by {@link HerdLegs};</li>
 *   <li>head lowered while grazing ({@link MuskOxRenderer.State#graze});</li>
 *   <li>guard posture ({@link MuskOxRenderer.State#guard}) lowers the head
 *       with an occasional lift;</li>
 *   <li>head and neck follow the look direction;</li>
 *   <li>ear flick and tail sway over time.</li>
 * </ul>
 * Calves reuse the whole mesh at {@link MuskOxGait#youngScale} via the mesh
 * transformers in the {@link #createCalfLayer}/{@link #createCalfCoatLayer}
 * layers.
 */
public class MuskOxModel extends EntityModel<MuskOxRenderer.State> {
    private final ModelPart body;
    private final ModelPart neck;
    private final ModelPart head;
    private final ModelPart leftEar;
    private final ModelPart leftHorn;
    private final ModelPart rightHorn;
    private final ModelPart tail;
    private final HerdLegs legs;

    /**
     * The root must contain every named child read below; a missing name makes getChild throw,
     * which is why the coat rig keeps its empty parts.
     */
    public MuskOxModel(ModelPart root) {
        super(root);
        body = root.getChild("body");
        neck = body.getChild("neck");
        head = neck.getChild("head");
        leftEar = head.getChild("left_ear");
        leftHorn = head.getChild("left_horn");
        rightHorn = head.getChild("right_horn");
        tail = body.getChild("tail");
        // HerdLegs is built over the body part, so the leg parts must be children of the body in
        // both meshes.
        legs = new HerdLegs(MuskOxGait.SPEC, body);
    }

    public static LayerDefinition createBodyLayer() {
        return LayerDefinition.create(MuskOxMesh.create(), 128, 64);
    }

    /**
     * The calf layers scale the whole mesh, pivots included, by the gait's youngScale, so
     * animation offsets shrink along with the model.
     */
    public static LayerDefinition createCalfLayer() {
        return createBodyLayer().apply(
                MeshTransformer.scaling(MuskOxGait.SPEC.youngScale()));
    }

    public static LayerDefinition createCoatLayer() {
        return LayerDefinition.create(
                MuskOxCoatMesh.create(), MuskOxCoatMesh.TEXTURE_WIDTH, MuskOxCoatMesh.TEXTURE_HEIGHT);
    }

    public static LayerDefinition createCalfCoatLayer() {
        return createCoatLayer().apply(
                MeshTransformer.scaling(MuskOxGait.SPEC.youngScale()));
    }

    @Override
    public void setupAnim(MuskOxRenderer.State state) {
        super.setupAnim(state);
        float phase = state.phase;
        float amount = state.amount;
        float run = state.run;
        float age = state.ageInTicks;
        float tau = Mth.TWO_PI;

        // i. body: double bounce while walking, a larger bob and pitch while running.
        float walk = amount * (1.0F - run);
        // Walking weight fades out as run rises. Walk bounces twice per stride, cos(2·tau·phase);
        // running adds one larger bob per stride plus a constant 0.5 drop at full amount.
        body.y += 0.2F * walk * Mth.cos(2.0F * tau * phase)
                + amount * run * (0.7F * Mth.sin(tau * phase) + 0.5F);
        body.xRot += 0.05F * amount * run * Mth.cos(tau * phase);

        // ii. head and neck.
        neck.xRot += 0.06F * walk * Mth.sin(2.0F * tau * phase); // keep the head steady against the double-bounce
        // Graze and guard add their amounts on top of the gait pitch, so the two can stack when
        // both are nonzero.
        neck.xRot += 0.75F * state.graze;    // head carried low
        head.xRot += 0.35F * state.graze
                + 0.12F * state.graze * Mth.sin(age * 1.4F); // ...and tugging at the grass
        neck.xRot += 0.3F * state.guard;
        // sin raised to the 8th power stays near zero for most of the cycle and peaks briefly, so
        // the head lifts only now and then, about every 21 ticks at frequency 0.3.
        head.xRot += 0.3F * state.guard - 0.25F * state.guard
                * (float) Math.pow(Math.max(0.0F, Mth.sin(age * 0.3F)), 8.0); // occasional lift of the lowered head
        // Look direction, clamped and split between neck and head.
        float yaw = Mth.clamp(state.yRot, -45.0F, 45.0F) * Mth.DEG_TO_RAD;
        // The yaw is clamped to ±45° and split 40% to the neck and 50% to the head, so the head
        // turns at most about 40° against the body.
        neck.yRot += yaw * 0.4F;
        head.yRot += yaw * 0.5F;
        head.xRot += Mth.clamp(state.xRot, -30.0F, 30.0F) * Mth.DEG_TO_RAD * 0.5F;

        // iii. ears: a small flick now and then; slow tail sway.
        leftEar.zRot += 0.35F * (float) Math.pow(Math.max(0.0F, Mth.sin(age * 0.12F)), 16.0);
        tail.zRot += 0.15F * Mth.sin(age * 0.09F);

        // Only the horns are hidden on calves; the ears and other parts stay visible.
        leftHorn.visible = !state.isBaby;
        rightHorn.visible = !state.isBaby;

        // Scale is set only for calves and never reset in this branch, so it relies on the base
        // setupAnim restoring the default pose each frame.
        if (state.isBaby) {
            // Calves get a proportionally larger head.
            head.xScale = 1.4F;
            head.yScale = 1.4F;
            head.zScale = 1.4F;
        }

        // Legs are posed last, after the body's bounce and pitch have been set.
        legs.pose(phase, amount, run);
    }
}
