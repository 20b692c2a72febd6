// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.ArmedModel;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.state.ArmedEntityRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.HumanoidArm;

/** Draws what each hand holds at that hand of the model. */
public class ItemInHandLayer<S extends ArmedEntityRenderState, M extends EntityModel<S> & ArmedModel<S>>
        extends RenderLayer<S, M> {
    public ItemInHandLayer(RenderLayerParent<S, M> renderer) {
        super(renderer);
    }

    @Override
    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int light, S state, float yRot, float xRot) {
        submitArm(state, state.rightHandItemState, HumanoidArm.RIGHT, poseStack, collector, light);
        submitArm(state, state.leftHandItemState, HumanoidArm.LEFT, poseStack, collector, light);
    }

    private void submitArm(S state, ItemStackRenderState item, HumanoidArm arm, PoseStack poseStack,
                           SubmitNodeCollector collector, int light) {
        if (item.isEmpty()) {
            return;
        }
        poseStack.pushPose();
        getParentModel().translateToHand(state, arm, poseStack);
        // From the shoulder pivot down to the hand.
        poseStack.translate(0.0F, 0.625F, -0.125F);
        // The game's layer turns the item -90 degrees about X and 180 degrees about Y and shifts
        // it one pixel sideways per arm; this stub only moves it.
        item.submit(poseStack, collector, light, OverlayTexture.NO_OVERLAY, state.outlineColor);
        poseStack.popPose();
    }
}
