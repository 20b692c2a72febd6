/*
 * Draws Hylonomus at half scale. extractRenderState copies the gait and the tell, snap, tongue and
 * hide ramps into State each frame. HylonomusModel reads the gait and the tell, snap and tongue
 * values. The renderer itself uses hide twice: for a z shift after the body rotation and to remove
 * the shadow.
 */
package com.weltatix.primitivecraft.client.coal.reptiles;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.coal.reptiles.Hylonomus;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;

/**
 * Renderer for the {@link Hylonomus}, drawn at half scale. The hide ramp shifts the model
 * along z and removes the shadow once mostly hidden.
 */
public class HylonomusRenderer extends MobRenderer<Hylonomus, HylonomusRenderer.State, HylonomusModel> {

    public static final ModelLayerLocation LAYER = new ModelLayerLocation(PrimitiveCraft.id("hylonomus"), "main");

    private static final Identifier TEXTURE = PrimitiveCraft.id("textures/entity/hylonomus/hylonomus.png");

    public static class State extends LivingEntityRenderState {

        public float phase, amount, run;
        /**
         * hide is a depth, not a ramp limited to 0..1; setupRotations uses it directly as a z
         * distance.
         */
        public float tell, snap, tongue, hide;
    }

    public HylonomusRenderer(EntityRendererProvider.Context context) {
        // 0.2f is the base shadow radius, used until hide passes 0.3.
        super(context, new HylonomusModel(context.bakeLayer(LAYER)), 0.2f);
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
    protected void scale(State state, PoseStack poseStack) {
        // Halves every axis, so the model is drawn at half size.
        poseStack.scale(0.5f, 0.5f, 0.5f);
    }

    // Shift along z by the hide depth.
    @Override
    protected void setupRotations(State state, PoseStack poseStack, float bodyRot, float entityScale) {
        super.setupRotations(state, poseStack, bodyRot, entityScale);
        // A hide of 0 or below leaves the pose untouched.
        if (state.hide > 0.0f) {
            // Applied after the body rotation, so the shift follows the body's facing.
            poseStack.translate(0.0f, 0.0f, state.hide);
        }
    }

    // No shadow once mostly hidden.
    @Override
    protected float getShadowRadius(State state) {
        // For example, a hide of 0.3 still casts the 0.2 shadow, while 0.31 casts none.
        return state.hide > 0.3f ? 0.0f : super.getShadowRadius(state);
    }

    @Override
    public void extractRenderState(Hylonomus entity, State state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        state.phase = entity.gait().phase(partialTicks);
        state.amount = entity.gait().amount(partialTicks);
        state.run = entity.gait().run(partialTicks);
        state.tell = entity.getTellAnim(partialTicks);
        state.snap = entity.getSnapAnim(partialTicks);
        state.tongue = entity.getTongue(partialTicks);
        state.hide = entity.getHideDepth(partialTicks);
    }

}
