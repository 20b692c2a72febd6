/*
 * Turns a Wonambi entity into a State snapshot each frame and draws it with WonambiModel, flipping
 * the pose when the snake clings. extractRenderState copies coiling and derives clinging from two
 * entity flags. WonambiModel reads coiling for its jaw and body wave, while setupRotations reads
 * clinging.
 */
package com.weltatix.primitivecraft.client.r16;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.r16.Wonambi;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;

public class WonambiRenderer extends MobRenderer<Wonambi, WonambiRenderer.State, WonambiModel> {

    /**
     * Baked in the constructor; R16Client registers its definition with WonambiModel::create.
     */
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(PrimitiveCraft.id("wonambi"), "main");

    private static final Identifier TEXTURE = PrimitiveCraft.id("textures/entity/wonambi/wonambi.png");

    public static class State extends LivingEntityRenderState {
        public boolean coiling;
        /** Hanging from a ceiling: rendered upside down. */
        public boolean clinging;
    }

    public WonambiRenderer(EntityRendererProvider.Context ctx) {
        // 0.6F is the shadow radius.
        super(ctx, new WonambiModel(ctx.bakeLayer(LAYER)), 0.6F);
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public Identifier getTextureLocation(State s) {
        return TEXTURE;
    }

    @Override
    public void extractRenderState(Wonambi entity, State s, float partialTicks) {
        // Super fills the shared fields, such as age, walk speed, head angles and bounding box
        // height, which setupAnim and setupRotations read.
        super.extractRenderState(entity, s, partialTicks);
        s.coiling = entity.isCoiling();
        // No AI together with no gravity marks a clinging snake.
        s.clinging = entity.isNoAi() && entity.isNoGravity();
    }

    @Override
    protected void setupRotations(State s, PoseStack pose, float bodyRot, float entityScale) {
        super.setupRotations(s, pose, bodyRot, entityScale);
        if (s.clinging) {
            // Lift by the box height and roll 180° so the body hangs upside down.
            pose.translate(0.0F, s.boundingBoxHeight, 0.0F);
            // This runs after the super rotations, so it rolls the already-turned body. The
            // translate keeps the flipped model in the same vertical span: with box height h, a
            // point at y goes to -y and then to h - y, so 0..h maps onto h..0.
            pose.mulPose(Axis.ZP.rotationDegrees(180.0F));
        }
    }
}
