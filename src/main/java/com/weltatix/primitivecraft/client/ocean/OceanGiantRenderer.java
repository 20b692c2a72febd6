/*
 * Runs the common render path for the large ocean species. extractRenderState copies the phase,
 * the fractional phase time, the interpolated swim values and the view pitch. It then zeroes the
 * per-species amplitudes and roll, lets the subclass's pose fill them, and finally adds an eased
 * death roll and jaw sag. Drawing applies only yaw plus a uniform 2× scale, and the culling box is
 * widened for the large meshes.
 */
package com.weltatix.primitivecraft.client.ocean;

import com.weltatix.primitivecraft.entity.ocean.OceanGiant;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;

/**
 * Shared plumbing for the 2× ocean giants — metre-unit modelling, doubled to block scale, with
 * per-species posing and a belly-up death roll.
 */
public abstract class OceanGiantRenderer<T extends OceanGiant, M extends EntityModel<OceanGiantRenderState>>
        extends MobRenderer<T, OceanGiantRenderState, M> {

    /** Metre-unit modelling doubled to block scale. */
    public static final float MESH_SCALE = 2.0F;

    protected OceanGiantRenderer(EntityRendererProvider.Context context, M model, float shadow) {
        // The shadow radius comes from each subclass.
        super(context, model, shadow);
    }

    @Override
    public OceanGiantRenderState createRenderState() {
        return new OceanGiantRenderState();
    }

    @Override
    public void extractRenderState(T entity, OceanGiantRenderState state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        state.phase = entity.getPhase();
        // Adding partialTicks makes phase time fractional, so the subclasses' curves move smoothly
        // between ticks.
        state.phaseTime = entity.getPhaseTicks() + partialTicks;
        state.swimPhase = Mth.lerp(partialTicks, entity.swimPhaseO, entity.swimPhase);
        state.swimAmp = Mth.lerp(partialTicks, entity.swimAmpO, entity.swimAmp);
        state.bend = Mth.lerp(partialTicks, entity.bendO, entity.bend);
        state.pitch = entity.getViewXRot(partialTicks);
        // This runs before pose, so any field pose leaves untouched reads 0. It also means the
        // death roll added below stacks on pose's roll, not on a stale one.
        state.open = state.display = state.stunned = state.fluke = state.blow = state.roll = 0.0F;
        pose(entity, state, partialTicks);
        // Dying is 0 while alive, which skips the death block.
        float dying = entity.deathTime > 0 ? entity.deathTime + partialTicks : 0.0F;
        if (dying > 0.0F) {
            float t = Mth.clamp(dying / 30.0F, 0.0F, 1.0F);
            // A smoothstep over 30 ticks. At dying = 15, t = 0.5 and the factor is 0.5, so the
            // livyatan has rolled 55 of its 110 degrees.
            state.roll += deathRoll() * t * t * (3.0F - 2.0F * t);
            // The jaw sags to at least 0.3 once t reaches 1.
            state.open = Math.max(state.open, 0.3F * t);
        }
        state.deathTime = 0.0F; // suppress the vanilla death tip-over; the roll above replaces it
    }

    /** Fill the species' {@code open}/{@code display}/{@code fluke}/{@code blow} amplitudes. */
    protected abstract void pose(T entity, OceanGiantRenderState state, float partialTicks);

    /** Belly-up death roll, degrees. */
    protected abstract float deathRoll();

    /**
     * Only yaw is pushed onto the pose stack here. Pitch and roll travel to the model only through
     * the state fields.
     */
    @Override
    protected void setupRotations(OceanGiantRenderState state, PoseStack poseStack, float bodyRot, float entityScale) {
        // Yaw only.
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - bodyRot));
    }

    @Override
    protected void scale(OceanGiantRenderState state, PoseStack poseStack) {
        poseStack.scale(MESH_SCALE, MESH_SCALE, MESH_SCALE);
    }

    @Override
    protected AABB getBoundingBoxForCulling(T entity) {
        // The box grows by 9 blocks on each horizontal side and 7 vertically.
        return entity.getBoundingBox().inflate(9.0, 7.0, 9.0);
    }

    /** Smoothstep 0→1. */
    protected static float smooth(float t) {
        // Clamping flattens the ends of the curve, so callers can pass ramps like (t - 55) / 25
        // freely. Values below 0 give 0 and values above 1 give 1. For example, 0.25 gives
        // 0.15625.
        t = Mth.clamp(t, 0.0F, 1.0F);
        return t * t * (3.0F - 2.0F * t);
    }
}
