/*
 * Draws the swimmer. Each frame, extractRenderState copies the entity's gait and animation values,
 * sampled at the partial tick, into a State. AdelophthalmusModel.setupAnim then poses the parts
 * from that State. The model is baked from LAYER, whose definition CoalSwampClient registers, and
 * the whole mesh is drawn at 80% size.
 */
package com.weltatix.primitivecraft.client.coal.swamp;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.coal.swamp.Adelophthalmus;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;

public class AdelophthalmusRenderer
        extends MobRenderer<Adelophthalmus, AdelophthalmusRenderer.State, AdelophthalmusModel> {

    /**
     * CoalSwampClient registers the layer definition under this key, and the constructor bakes
     * from it, so both must use this same value.
     */
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(PrimitiveCraft.id("adelophthalmus"), "main");

    private static final Identifier TEXTURE =
            PrimitiveCraft.id("textures/entity/adelophthalmus/adelophthalmus.png");

    /** Per-frame snapshot of the animation inputs. */
    public static class State extends LivingEntityRenderState {
        public float phase;
        public float amount;
        public float run;
        public float swim;
        public float tell;
        public float strike;
        public float rest;
    }

    public AdelophthalmusRenderer(EntityRendererProvider.Context context) {
        // The last argument is the shadow radius.
        super(context, new AdelophthalmusModel(context.bakeLayer(LAYER)), 0.35F);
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
        poseStack.scale(0.8F, 0.8F, 0.8F);
    }

    @Override
    public void extractRenderState(Adelophthalmus entity, State state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        state.phase = entity.gait().phase(partialTicks);
        state.amount = entity.gait().amount(partialTicks);
        state.run = entity.gait().run(partialTicks);
        state.swim = entity.getSwimAnim(partialTicks);
        state.tell = entity.getTellAnim(partialTicks);
        // The entity's grab value feeds the strike field. The model takes max(tell, strike) as its
        // tell, so tell 0.2 with strike 0.7 is posed as a tell of 0.7.
        state.strike = entity.getGrabAnim(partialTicks);
        state.rest = entity.getRestAnim(partialTicks);
    }
}
