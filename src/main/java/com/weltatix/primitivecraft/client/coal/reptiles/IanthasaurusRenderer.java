/*
 * Draws Ianthasaurus at half scale. extractRenderState copies the gait and the display and bask
 * ramps, plus the display side, into State each frame. IanthasaurusModel reads all of these to
 * sway, roll, lower and swap the sail; the renderer adds no pose changes of its own.
 */
package com.weltatix.primitivecraft.client.coal.reptiles;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.coal.reptiles.Ianthasaurus;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;

/**
 * Renderer for the {@link Ianthasaurus}, drawn at half scale; passes the gait, display,
 * bask and display side to the model.
 */
public class IanthasaurusRenderer extends MobRenderer<Ianthasaurus, IanthasaurusRenderer.State,
        IanthasaurusModel> {

    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(PrimitiveCraft.id("ianthasaurus"), "main");

    private static final Identifier TEXTURE =
            PrimitiveCraft.id("textures/entity/ianthasaurus/ianthasaurus.png");

    public static class State extends LivingEntityRenderState {

        public float phase, amount, run;
        /**
         * The model multiplies side by display to set the direction of the body roll, head turn
         * and tail curl.
         */
        public float display, bask, side;
    }

    public IanthasaurusRenderer(EntityRendererProvider.Context context) {
        // 0.45f is the shadow radius, the largest of the three reptiles.
        super(context, new IanthasaurusModel(context.bakeLayer(LAYER)), 0.45f);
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

    @Override
    public void extractRenderState(Ianthasaurus entity, State state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        state.phase = entity.gait().phase(partialTicks);
        state.amount = entity.gait().amount(partialTicks);
        state.run = entity.gait().run(partialTicks);
        state.display = entity.getDisplayAnim(partialTicks);
        state.bask = entity.getBaskAnim(partialTicks);
        // Read without partialTicks, unlike the ramps, so a change of side takes effect in a
        // single frame.
        state.side = entity.getSide();
    }
}
