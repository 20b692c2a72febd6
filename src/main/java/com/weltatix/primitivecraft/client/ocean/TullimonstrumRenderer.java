package com.weltatix.primitivecraft.client.ocean;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.client.model.TullimonstrumModel;
import com.weltatix.primitivecraft.entity.ocean.Tullimonstrum;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.HoldingEntityRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.AABB;

/**
 * Renderer for the {@link Tullimonstrum}, with a catch layer that draws the held item at the tip of
 * the claw chain.
 */
public class TullimonstrumRenderer
        extends MobRenderer<Tullimonstrum, TullimonstrumRenderer.State, TullimonstrumModel> {

    private static final Identifier TEXTURE =
            PrimitiveCraft.id("textures/entity/tullimonstrum/tullimonstrum.png");

    /** Extracted render state — holds the held item the catch layer reads. */
    public static class State extends HoldingEntityRenderState {

        public float phase;
        public float swim;
        public float mouth;
        public float snap;
        public boolean beached;
    }

    public TullimonstrumRenderer(EntityRendererProvider.Context context) {
        // The model is baked directly from createBodyLayer instead of through a registered layer
        // location.
        super(context, new TullimonstrumModel(TullimonstrumModel.createBodyLayer().bakeRoot()), 0.25F);
        // The catch layer reads heldItem, which is filled in extractRenderState.
        this.addLayer(new CatchLayer(this));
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
    protected AABB getBoundingBoxForCulling(Tullimonstrum entity) {
        // Trunk + claw-chain + tail fan swing wide of the hitbox centre.
        return super.getBoundingBoxForCulling(entity).inflate(0.6, 0.3, 0.6);
    }

    @Override
    public void extractRenderState(Tullimonstrum entity, State state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        // This fills heldItem, which CatchLayer checks and draws.
        HoldingEntityRenderState.extractHoldingEntityRenderState(entity, state, this.itemModelResolver);
        state.phase = entity.getPhase(partialTicks);
        state.swim = entity.getSwim(partialTicks);
        state.mouth = entity.getMouth(partialTicks);
        state.snap = entity.getSnap(partialTicks);
        state.beached = !entity.isInWater();
    }

    @Override
    protected void setupRotations(State state, PoseStack poseStack, float bodyRot, float entityScale) {
        super.setupRotations(state, poseStack, bodyRot, entityScale);
        // The flop applies only while alive, so the death animation is left alone.
        if (state.beached && state.deathTime <= 0.0F) {
            // Beached — the awkward flop of a soft body out of water.
            poseStack.translate(0.2F, 0.1F, 0.0F);
            // The body is turned onto its side at 90°, wobbling ±20° with age.
            poseStack.mulPose(Axis.ZP.rotationDegrees(90.0F + 20.0F * (float) Math.sin(state.ageInTicks * 0.9F)));
        }
    }

    /**
     * Replays the model's transform chain — root then the claw chain — and draws the held item at
     * the claw tip. Skips entirely when nothing is held.
     */
    static class CatchLayer extends RenderLayer<State, TullimonstrumModel> {

        private static final float CLAW_Z = -5.6F;
        /** Item scale at the claw tip. */
        private static final float SCALE = 0.4F;

        CatchLayer(RenderLayerParent<State, TullimonstrumModel> renderer) {
            super(renderer);
        }

        @Override
        public void submit(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords,
                           State state, float yRot, float xRot) {
            // Nothing is held, so nothing is pushed or drawn.
            if (state.heldItem.isEmpty()) {
                return;
            }
            TullimonstrumModel model = this.getParentModel();
            poseStack.pushPose();

            // Replay the parent hierarchy to the claw tip.
            model.root().translateAndRotate(poseStack);
            for (ModelPart part : model.clawChain()) {
                part.translateAndRotate(poseStack);
            }

            // Seat at the claw tip and lay the item flat along the claw with a 90° X turn.
            poseStack.translate(0.0F, 0.02F, -0.35F);
            poseStack.mulPose(Axis.XP.rotationDegrees(90.0F));
            poseStack.scale(SCALE, SCALE, SCALE);
            state.heldItem.submit(poseStack, collector, lightCoords, OverlayTexture.NO_OVERLAY,
                    state.outlineColor);
            // This pairs with the pushPose above so later layers see an unchanged stack.
            poseStack.popPose();
        }
    }
}
