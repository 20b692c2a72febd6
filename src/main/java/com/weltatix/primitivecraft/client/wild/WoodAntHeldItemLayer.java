package com.weltatix.primitivecraft.client.wild;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.weltatix.primitivecraft.client.model.WoodAntModel;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;

/** Renders the wood ant's carried item between its mandibles. */
public class WoodAntHeldItemLayer extends RenderLayer<WoodAntRenderer.State, WoodAntModel> {
    public WoodAntHeldItemLayer(final RenderLayerParent<WoodAntRenderer.State, WoodAntModel> parent) {
        super(parent);
    }

    @Override
    public void submit(final PoseStack poseStack, final SubmitNodeCollector collector, final int lightCoords,
            final WoodAntRenderer.State state, final float yRot, final float xRot) {
        // Most frames the ant carries nothing, so nothing is pushed or drawn.
        if (state.heldItem.isEmpty()) {
            return;
        }
        WoodAntModel model = this.getParentModel();
        // Paired with popPose below so the jaw transforms do not leak into later layers drawn for
        // this ant.
        poseStack.pushPose();
        // Walks the same parent chain as the mesh, root (which carries the layer's 0.5 scaling) to body
        // to head, so the item follows every rotation applied in setupAnim.
        model.root().translateAndRotate(poseStack);
        model.body().translateAndRotate(poseStack);
        model.head().translateAndRotate(poseStack);
        // Into the jaws, in the head's unscaled local space: below its centre and just ahead of the
        // mandible bases. Turned 90 degrees about X so the item lies flat between the mandibles.
        poseStack.translate(0.0F, 0.05F, -0.25F);
        poseStack.mulPose(Axis.XP.rotationDegrees(90.0F));
        // Halves the item on top of whatever scale the root chain has already applied.
        poseStack.scale(0.5F, 0.5F, 0.5F);
        // NO_OVERLAY keeps the item free of the hurt tint; passing the outline colour lets a
        // glowing ant outline its item too.
        state.heldItem.submit(poseStack, collector, lightCoords, OverlayTexture.NO_OVERLAY, state.outlineColor);
        poseStack.popPose();
    }
}
