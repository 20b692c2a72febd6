package com.weltatix.primitivecraft.client.wild;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.client.HerdRenderState;
import com.weltatix.primitivecraft.client.model.LemmingModel;
import com.weltatix.primitivecraft.entity.wild.Lemming;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.AgeableMobRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.Identifier;

/**
 * Adult and baby use separately baked layers of the same mesh; the parent picks the model by the baby flag.
 */
public class LemmingRenderer extends AgeableMobRenderer<Lemming, LemmingRenderer.State, LemmingModel> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(PrimitiveCraft.id("lemming"), "main");
    public static final ModelLayerLocation BABY_LAYER = new ModelLayerLocation(PrimitiveCraft.id("lemming_baby"), "main");
    /**
     * One texture serves adult and baby alike, since getTextureLocation ignores the state.
     */
    private static final Identifier TEXTURE = PrimitiveCraft.id("textures/entity/lemming/lemming.png");

    /**
     * Per-frame snapshot of the lemming's animation blends, filled only in extractRenderState so the model never
     * reads the entity directly.
     */
    public static class State extends HerdRenderState {
        /**
         * Blend weights sampled at the frame's partial tick; the model poses from these fields
         * alone.
         */
        public float alarm;
        public float gnaw;
    }

    public LemmingRenderer(EntityRendererProvider.Context context) {
        // The last argument is the shadow radius in blocks.
        super(context, new LemmingModel(context.bakeLayer(LAYER)), new LemmingModel(context.bakeLayer(BABY_LAYER)), 0.25F);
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
    public void extractRenderState(Lemming lemming, State state, float partial) {
        // The parent fills the base fields, isBaby included, before the lemming-specific values are added.
        super.extractRenderState(lemming, state, partial);
        // Runs after the parent and at the same partial tick as the blends below, so gait, alarm
        // and gnaw stay in step.
        state.readGait(lemming, partial);
        state.alarm = lemming.getAlarmAnim(partial);
        state.gnaw = lemming.getGnawAnim(partial);
    }
}
