package com.weltatix.primitivecraft.client;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.client.model.CaveHyenaModel;
import com.weltatix.primitivecraft.entity.CaveHyena;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.AgeableMobRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.HoldingEntityRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;

/**
 * Renders the cave hyena, including any held (stolen) food item at its mouth so it follows the
 * head's movement.
 */
public class CaveHyenaRenderer extends AgeableMobRenderer<CaveHyena, CaveHyenaRenderer.State, CaveHyenaModel> {
    /**
     * The layer locations are public so layer-definition registration can refer to them.
     */
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(PrimitiveCraft.id("cave_hyena"), "main");
    public static final ModelLayerLocation CUB_LAYER =
            new ModelLayerLocation(PrimitiveCraft.id("cave_hyena_cub"), "main");
    private static final Identifier TEXTURE =
            PrimitiveCraft.id("textures/entity/cave_hyena/cave_hyena.png");
    private static final Identifier CUB_TEXTURE =
            PrimitiveCraft.id("textures/entity/cave_hyena/cave_hyena_cub.png");

    /** The hyena's render state — held-item snapshot plus skulk, giggle and attack animation amounts. */
    public static class State extends HoldingEntityRenderState {
        /** 0 = standing, 1 = fully dropped low. */
        public float skulk;

        /** 0 = silent, 1 = mid-giggle. */
        public float giggle;

        /** 0–1 through an attack. */
        public float attack;

        /** The gait phase the legs cycle from. */
        public float phase;

        /** Smoothed gait drive: how strongly the legs swing. */
        public float amount;

        /** The gait's run blend. */
        public float run;
    }

    /**
     * Shadow radius of 0.6 blocks for both adult and cub.
     */
    public CaveHyenaRenderer(EntityRendererProvider.Context context) {
        super(
                context,
                new CaveHyenaModel(context.bakeLayer(LAYER)),
                new CaveHyenaModel(context.bakeLayer(CUB_LAYER)),
                0.6f);
        // Added after super so the item is drawn over the body model.
        this.addLayer(new StolenFoodLayer(this));
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public Identifier getTextureLocation(State state) {
        return state.isBaby ? CUB_TEXTURE : TEXTURE;
    }

    @Override
    public void extractRenderState(CaveHyena entity, State state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        // Fills heldItem so the stolen-food layer has something to draw; without this the layer
        // would always find it empty.
        HoldingEntityRenderState.extractHoldingEntityRenderState(entity, state, this.itemModelResolver);
        state.skulk = entity.getSkulkAnim(partialTick);
        state.giggle = entity.getGiggleAnim(partialTick);
        state.attack = entity.getAttackAnim(partialTick);
        state.phase = entity.gait().phase(partialTick);
        state.amount = entity.gait().amount(partialTick);
        state.run = entity.gait().run(partialTick);
    }

    /**
     * Renders the entity's held item at the mouth.
     */
    private static final class StolenFoodLayer extends RenderLayer<State, CaveHyenaModel> {
        StolenFoodLayer(RenderLayerParent<State, CaveHyenaModel> parent) {
            super(parent);
        }

        @Override
        public void submit(
                PoseStack poseStack,
                SubmitNodeCollector collector,
                int lightCoords,
                State state,
                float yRot,
                float xRot) {
            // Most frames have no held item, so nothing is pushed or drawn.
            if (state.heldItem.isEmpty()) {
                return;
            }

            // The push is paired with the pop below, so the mouth transform doesn't reach later
            // layers.
            poseStack.pushPose();
            // Anchored at the mouth so the item follows the head; a small offset, then the rotations
            // lay the item across the jaw.
            this.getParentModel().translateToMouth(poseStack);
            // The offset is applied in the mouth part's local space, after translateToMouth, so it
            // moves with the head.
            poseStack.translate(0.0f, -0.02f, -0.28f);
            poseStack.mulPose(Axis.XP.rotationDegrees(90.0f));
            poseStack.mulPose(Axis.ZP.rotationDegrees(90.0f));
            // Draws the item at three quarters of its normal size.
            poseStack.scale(0.75f, 0.75f, 0.75f);
            // Passing the outline colour keeps the item in step with the body's outline, for
            // example while glowing.
            state.heldItem.submit(poseStack, collector, lightCoords, OverlayTexture.NO_OVERLAY, state.outlineColor);
            poseStack.popPose();
        }
    }
}
