/*
 * Renders Mazothairos and its wall cling. Each frame, extractRenderState copies the interpolated
 * fly, tell, stab and cling amounts into a State for MazothairosModel. Past half cling, it
 * switches to the entity's cling yaw and drops the head yaw. setupRotations then tilts the whole
 * pose forward by up to 90 degrees in proportion to cling, about an offset pivot.
 */
package com.weltatix.primitivecraft.client.coal.fliers;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.coal.fliers.Mazothairos;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;

/** Mazothairos - small beaked flier of the Coal Era. */
public class MazothairosRenderer extends MobRenderer<Mazothairos, MazothairosRenderer.State, MazothairosModel> {

    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(PrimitiveCraft.id("mazothairos"), "main");
    private static final Identifier TEXTURE =
            PrimitiveCraft.id("textures/entity/mazothairos/mazothairos.png");

    // pivot of the wall-cling tilt
    private static final float CLING_PIVOT_Y = 0.5f;
    private static final float CLING_PIVOT_Z = -0.2f;

    public static class State extends LivingEntityRenderState {
        /**
         * fly starts at 1 so an unfilled state poses the legs drawn up and the wings beating.
         */
        public float fly = 1f;
        public float tell;
        public float stab;
        public float cling;
    }

    public MazothairosRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new MazothairosModel(ctx.bakeLayer(LAYER)), 0.3f);
    }

    @Override public State createRenderState() { return new State(); }
    @Override public Identifier getTextureLocation(State state) { return TEXTURE; }

    @Override
    public void extractRenderState(Mazothairos entity, State state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        state.fly = entity.getFlyAnim(partialTicks); // 0 perched .. 1 in flight
        state.tell = entity.getTellAnim(partialTicks); // 0 .. 1 while telling
        state.stab = entity.getStabAnim(partialTicks); // 0 .. 1 during the strike
        state.cling = entity.getClingAnim(partialTicks); // 0 free .. 1 clung to a wall
        // The yaw switch is a hard cut at the midpoint of the blend. Zeroing yRot also removes the
        // head-yaw term in setupAnim, because the clamped value is then 0.
        if (state.cling > 0.5f) { // clung -> use the cling yaw and drop the head yaw
            state.bodyRot = entity.getClingYaw();
            state.yRot = 0f;
        }
    }

    /** Tilt the whole insect forward by up to 90 degrees as the cling channel rises. */
    @Override
    protected void setupRotations(State state, PoseStack stack,
                                  float bodyRot, float entityScale) {
        super.setupRotations(state, stack, bodyRot, entityScale);
        float c = state.cling;
        // At cling 0 nothing is applied. Once deathTime is positive the tilt is skipped, leaving
        // only the superclass rotations.
        if (c > 0f && state.deathTime <= 0f) {
            // Example: at cling 0.5 the stack shifts by (0, 0.25, -0.1), rotates 45 degrees about
            // X, then shifts back. The tilt therefore pivots about that point rather than the
            // model origin.
            stack.translate(0f, CLING_PIVOT_Y * c, CLING_PIVOT_Z * c);
            stack.mulPose(Axis.XP.rotationDegrees(90f * c));
            stack.translate(0f, -CLING_PIVOT_Y * c, -CLING_PIVOT_Z * c);
        }
    }
}
