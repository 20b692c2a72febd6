/*
 * Draws Petrolacosaurus at half scale. extractRenderState copies the gait and the stalk, pounce
 * and bite ramps into State each frame. PetrolacosaurusModel reads them to crouch, pitch and open
 * the jaw, and uses pounce to blend the legs from the walking pose toward a leap pose.
 */
package com.weltatix.primitivecraft.client.coal.reptiles;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.coal.reptiles.Petrolacosaurus;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;

/**
 * Renderer for the {@link Petrolacosaurus}, drawn at half scale via {@link #scale}; passes the
 * gait, stalk, pounce and bite ramps to the model.
 */
public class PetrolacosaurusRenderer
        extends MobRenderer<Petrolacosaurus, PetrolacosaurusRenderer.State, PetrolacosaurusModel> {

    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(PrimitiveCraft.id("petrolacosaurus"), "main");

    private static final Identifier TEXTURE =
            PrimitiveCraft.id("textures/entity/petrolacosaurus/petrolacosaurus.png");

    public static class State extends LivingEntityRenderState {

        public float phase, amount, run;
        /**
         * pounce is also the blend factor for the leap legs: at 0 the walking pose stays, and at 1
         * each leg reaches its target pitch.
         */
        public float stalk, pounce, bite;
    }

    public PetrolacosaurusRenderer(EntityRendererProvider.Context context) {
        // 0.3f is the shadow radius passed to the base renderer.
        super(context, new PetrolacosaurusModel(context.bakeLayer(LAYER)), 0.3f);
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
    public void extractRenderState(Petrolacosaurus entity, State state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        state.phase = entity.gait().phase(partialTicks);
        state.amount = entity.gait().amount(partialTicks);
        state.run = entity.gait().run(partialTicks);
        state.stalk = entity.getStalkAnim(partialTicks);
        // The model reads this after the walking legs are posed, so the leap blend overrides the
        // gait rather than adding to it.
        state.pounce = entity.getPounceAnim(partialTicks);
        // The model adds bite to pounce when opening the jaw, so both can open it together.
        state.bite = entity.getBiteAnim(partialTicks);
    }
}
