// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HeadedModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.PlayerSkinRenderCache;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;

/** Draws the item worn on the head at the model's head. */
public class CustomHeadLayer<S extends LivingEntityRenderState, M extends EntityModel<S> & HeadedModel>
        extends RenderLayer<S, M> {
    public CustomHeadLayer(RenderLayerParent<S, M> renderer, EntityModelSet modelSet,
                           PlayerSkinRenderCache playerSkinRenderCache) {
        super(renderer);
    }

    @Override
    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int light, S state, float yRot, float xRot) {
        if (state.headItem.isEmpty()) {
            return;
        }
        poseStack.pushPose();
        getParentModel().root().translateAndRotate(poseStack);
        getParentModel().getHead().translateAndRotate(poseStack);
        // Only a fixed lift is applied here. The game's layer also scales the item and draws
        // skulls as head models, which this stub never does.
        poseStack.translate(0.0F, -0.25F, 0.0F);
        state.headItem.submit(poseStack, collector, light, OverlayTexture.NO_OVERLAY, state.outlineColor);
        poseStack.popPose();
    }
}
