/*
 * Draws the Weigeltisaurus by copying the gait and the glide, display and cling ramps from the
 * entity into a State each frame in extractRenderState. The model and setupRotations then read
 * only that State. setupRotations runs the base body rotation first, then tilts the model while
 * cling is positive.
 */
package com.weltatix.primitivecraft.client.coal.oddities;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.coal.oddities.Weigeltisaurus;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;

/** Renderer for the {@link Weigeltisaurus}. */
public class WeigeltisaurusRenderer
        extends MobRenderer<Weigeltisaurus, WeigeltisaurusRenderer.State, WeigeltisaurusModel> {

    /**
     * The constructor bakes the model from whatever layer definition is registered under this key.
     */
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(PrimitiveCraft.id("weigeltisaurus"), "main");

    private static final Identifier TEXTURE =
            PrimitiveCraft.id("textures/entity/weigeltisaurus/weigeltisaurus.png");

    /** Distance the model is lifted at full cling. */
    private static final float CLING_LIFT = 0.35F;

    /** Render state: gait cycle plus the glide/display/cling animations. */
    public static class State extends LivingEntityRenderState {
        public float phase;
        public float amount;
        public float run;
        public float glide;
        public float display;
        public float cling;
        /**
         * Half of the bounding-box width, cached here so setupRotations can pivot without touching
         * the entity.
         */
        public float halfWidth;
    }

    public WeigeltisaurusRenderer(EntityRendererProvider.Context context) {
        // 0.25F is the shadow radius passed to the base renderer.
        super(context, new WeigeltisaurusModel(context.bakeLayer(LAYER)), 0.25F);
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public Identifier getTextureLocation(State state) {
        return TEXTURE;
    }

    @Override
    public void extractRenderState(Weigeltisaurus entity, State state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        // Gait values are interpolated by partialTicks so the stride stays smooth between ticks.
        state.phase = entity.gait().phase(partialTicks);
        state.amount = entity.gait().amount(partialTicks);
        state.run = entity.gait().run(partialTicks);
        state.glide = entity.getGlideAnim(partialTicks);
        state.display = entity.getDisplayAnim(partialTicks);
        state.cling = entity.getClingAnim(partialTicks);
        // This is read every frame, so a change in bounding-box width moves the cling pivot at
        // once.
        state.halfWidth = entity.getBbWidth() / 2f;
    }

    /** While clinging (and alive), pitch up by up to 90° about the front edge, lifted by the cling amount. */
    @Override
    protected void setupRotations(
            State state, PoseStack poseStack, float bodyRot, float entityScale) {
        super.setupRotations(state, poseStack, bodyRot, entityScale);
        // The cling is skipped once deathTime is positive, leaving the dying pose to the base
        // rotation.
        if (state.cling > 0 && state.deathTime <= 0) {
            // Translate, rotate, then translate back, so the pitch pivots at z = -halfWidth rather
            // than at the origin. For example, with a width of 0.6 and cling at 0.5, the model
            // lifts 0.175 and pitches 45° about z = -0.3.
            poseStack.translate(0, CLING_LIFT * state.cling, -state.halfWidth);
            poseStack.mulPose(Axis.XP.rotationDegrees(90 * state.cling));
            poseStack.translate(0, 0, state.halfWidth);
        }
    }

}
