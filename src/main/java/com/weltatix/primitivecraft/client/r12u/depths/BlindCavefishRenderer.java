package com.weltatix.primitivecraft.client.r12u.depths;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.r12u.depths.BlindCavefish;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

/**
 * Blind cavefish renderer. The model reads only the base living state; this adds the fish's
 * body wobble and its flop onto one flank out of water.
 */
public class BlindCavefishRenderer
        extends MobRenderer<BlindCavefish, LivingEntityRenderState, BlindCavefishModel> {

    /**
     * This layer key must match the one registered in R12uDepthsClient.registerLayers, or
     * bakeLayer finds no definition.
     */
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(PrimitiveCraft.id("blind_cavefish"), "main");
    private static final Identifier TEXTURE =
            PrimitiveCraft.id("textures/entity/blind_cavefish/blind_cavefish.png");

    public BlindCavefishRenderer(EntityRendererProvider.Context ctx) {
        // 0.25f is the shadow radius.
        super(ctx, new BlindCavefishModel(ctx.bakeLayer(LAYER)), 0.25f);
    }

    @Override
    public LivingEntityRenderState createRenderState() {
        // The base state carries ageInTicks and isInWater, the only state fields setupRotations
        // reads.
        return new LivingEntityRenderState();
    }

    @Override
    public Identifier getTextureLocation(LivingEntityRenderState state) {
        // Every cavefish uses this one texture, and the state is not consulted.
        return TEXTURE;
    }

    @Override
    protected void setupRotations(LivingEntityRenderState state, PoseStack poseStack, float bodyRot, float entityScale) {
        // Super runs first, so the wobble and the flop apply in the entity's already turned frame.
        // The wobble swings ±3 degrees with a period of 2π / 0.5 ≈ 12.6 ticks.
        super.setupRotations(state, poseStack, bodyRot, entityScale);
        // A constant small yaw wobble, in water or out.
        poseStack.mulPose(Axis.YP.rotationDegrees(3F * Mth.sin(0.5F * state.ageInTicks)));
        // A landed fish flops onto its flank.
        if (!state.isInWater) {
            // Shifts the model before rolling it 90 degrees onto its side, so the landed fish lies
            // on the ground.
            poseStack.translate(0.1F, 0.1F, -0.1F);
            poseStack.mulPose(Axis.ZP.rotationDegrees(90F));
        }
    }
}
