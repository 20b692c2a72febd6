/*
 * Renders the coconut crab. Each frame extractRenderState copies the entity's gait, animation
 * progress and carrying flag into a State, and the vanilla holding-entity helper fills in the held
 * item; CoconutCrabModel turns that State into a pose. A HeldLoot layer then draws the held item
 * in the small claw by replaying the model's part transforms, so it follows the claw as posed for
 * the same State.
 */
package com.weltatix.primitivecraft.client.shell;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.shell.CoconutCrab;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.HoldingEntityRenderState;
import net.minecraft.resources.Identifier;

public class CoconutCrabRenderer
        extends MobRenderer<CoconutCrab, CoconutCrabRenderer.State, CoconutCrabModel> {
    private static final Identifier TEXTURE =
            PrimitiveCraft.id("textures/entity/coconut_crab/coconut_crab.png");

    /**
     * Extends HoldingEntityRenderState so heldItem is there for the HeldLoot layer.
     */
    public static class State extends HoldingEntityRenderState {
        public float phase, amount, run, tell, grip, rest, climb;
        public boolean carrying;
    }

    public CoconutCrabRenderer(EntityRendererProvider.Context context) {
        super(context, new CoconutCrabModel(CoconutCrabModel.createBodyLayer().bakeRoot()), 0.45f);
        // The held item rides the small claw
        addLayer(new HeldLoot(this));
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public Identifier getTextureLocation(State state) {
        return TEXTURE;
    }

    protected float getFlipDegrees() {
        return 180f;
    }

    @Override
    public void extractRenderState(CoconutCrab entity, State state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        // Fills state.heldItem, which HeldLoot checks and draws.
        net.minecraft.client.renderer.entity.state.HoldingEntityRenderState.extractHoldingEntityRenderState(entity, state, itemModelResolver);
        state.phase = entity.gait().phase(partialTicks);
        state.amount = entity.gait().amount(partialTicks);
        state.run = entity.gait().run(partialTicks);
        state.tell = entity.getTellAnim(partialTicks);
        state.grip = entity.getGripAnim(partialTicks);
        state.rest = entity.getRestAnim(partialTicks);
        state.climb = entity.getClimbAnim(partialTicks);
        state.carrying = entity.carrying();
    }

    /** Renders the held item in the small claw. */
    private static class HeldLoot extends RenderLayer<State, CoconutCrabModel> {
        HeldLoot(RenderLayerParent<State, CoconutCrabModel> renderer) {
            super(renderer);
        }

        @Override
        public void submit(com.mojang.blaze3d.vertex.PoseStack poseStack,
                net.minecraft.client.renderer.SubmitNodeCollector collector,
                int lightCoords, State state, float yRot, float xRot) {
            // Nothing is held, so the pose stack is left untouched.
            if (state.heldItem.isEmpty()) {
                return;
            }
            var model = (CoconutCrabModel) getParentModel();
            poseStack.pushPose();
            // Transforms are applied parent to child (root, body, small arm, small claw), matching
            // the model hierarchy, so the item follows every animated rotation of the claw.
            model.root().translateAndRotate(poseStack);
            model.body().translateAndRotate(poseStack);
            model.smallArm().translateAndRotate(poseStack);
            model.smallClaw().translateAndRotate(poseStack);
            // After the claw transform, the item is shifted 0.05 along y and -0.3125 along z,
            // turned 90° about X, and scaled to 45%.
            poseStack.translate(0.0f, 0.05f, -0.3125f);
            poseStack.mulPose(com.mojang.math.Axis.XP.rotationDegrees(90.0f));
            poseStack.scale(0.45f, 0.45f, 0.45f);
            state.heldItem.submit(poseStack, collector, lightCoords,
                    net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY,
                    state.outlineColor);
            // The pop matches the push, so later layers see the stack unchanged.
            poseStack.popPose();
        }
    }
}
