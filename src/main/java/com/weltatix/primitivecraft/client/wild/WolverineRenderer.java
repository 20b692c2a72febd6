/*
 * Draws adult wolverines and kits. AgeableMobRenderer holds both models and picks one by age,
 * while getTextureLocation picks the matching texture. extractRenderState copies the held item,
 * gait and animation values into State. JawsLayer then reads the held item and draws it at the
 * model's mouth. The holding extraction must run before the layer is submitted, or the layer has
 * no item to draw.
 */
package com.weltatix.primitivecraft.client.wild;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.client.model.WolverineModel;
import com.weltatix.primitivecraft.entity.wild.Wolverine;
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

/** Wolverine and its kit, each with its own model layer and texture, carrying items in its jaws. */
public class WolverineRenderer extends AgeableMobRenderer<Wolverine, WolverineRenderer.State, WolverineModel> {
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(PrimitiveCraft.id("wolverine"), "main");
    public static final ModelLayerLocation KIT_LAYER =
            new ModelLayerLocation(PrimitiveCraft.id("wolverine_kit"), "main");
    private static final Identifier TEXTURE = PrimitiveCraft.id("textures/entity/wolverine/wolverine.png");
    private static final Identifier KIT_TEXTURE = PrimitiveCraft.id("textures/entity/wolverine/wolverine_kit.png");

    /**
     * Extends HoldingEntityRenderState so that heldItem is available to JawsLayer.
     */
    public static class State extends HoldingEntityRenderState {
        public float phase;
        public float amount;
        public float run;
        public float snarl;
        public float eat;
        public float rest;
        public float raid;
        public float attack;
    }

    public WolverineRenderer(final EntityRendererProvider.Context context) {
        // The adult model comes first and the kit model second; the kit model is baked from
        // KIT_LAYER's geometry.
        super(context, new WolverineModel(context.bakeLayer(LAYER)),
                new WolverineModel(context.bakeLayer(KIT_LAYER)), 0.4F);
        this.addLayer(new JawsLayer(this));
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public Identifier getTextureLocation(final State state) {
        // Must follow the same isBaby flag that selects the model, so that the kit model is never
        // drawn with the adult texture.
        return state.isBaby ? KIT_TEXTURE : TEXTURE;
    }

    @Override
    public void extractRenderState(final Wolverine entity, final State state, final float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        // Fills heldItem from the entity's held item; JawsLayer draws only when this leaves it
        // non-empty.
        HoldingEntityRenderState.extractHoldingEntityRenderState(entity, state, this.itemModelResolver);
        state.phase = entity.gait().phase(partialTicks);
        state.amount = entity.gait().amount(partialTicks);
        state.run = entity.gait().run(partialTicks);
        state.snarl = entity.getSnarlAnim(partialTicks);
        state.eat = entity.getEatAnim(partialTicks);
        state.rest = entity.getRestAnim(partialTicks);
        state.raid = entity.getRaidAnim(partialTicks);
        state.attack = entity.getAttackAnim(partialTicks);
    }

    /** Draws the held item in the wolverine's mouth. */
    private static final class JawsLayer extends RenderLayer<State, WolverineModel> {
        JawsLayer(final RenderLayerParent<State, WolverineModel> parent) {
            super(parent);
        }

        @Override
        public void submit(
                final PoseStack poseStack,
                final SubmitNodeCollector collector,
                final int lightCoords,
                final State state,
                final float yRot,
                final float xRot) {
            // With nothing held, the layer returns before pushPose, so the pose stack is left
            // untouched.
            if (state.heldItem.isEmpty()) {
                return;
            }

            // The push/pop pair keeps the mouth transforms from leaking into any later layer or
            // submission.
            poseStack.pushPose();
            // Moves into the mouth part's space, so the item follows the head and jaw as the model
            // animates them.
            this.getParentModel().translateToMouth(poseStack);
            // Small offsets from the mouth origin: 0.02 on y and 0.1 on z, both negative.
            poseStack.translate(0F, -0.02F, -0.1F);
            // Two quarter-turns, about X and then about Z, set the item's orientation relative to
            // the mouth before it is shrunk to 70%.
            poseStack.mulPose(Axis.XP.rotationDegrees(90F));
            poseStack.mulPose(Axis.ZP.rotationDegrees(90F));
            poseStack.scale(0.7F, 0.7F, 0.7F);
            state.heldItem.submit(poseStack, collector, lightCoords, OverlayTexture.NO_OVERLAY, state.outlineColor);
            poseStack.popPose();
        }
    }
}
