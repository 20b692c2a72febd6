/*
 * Turns an Amphibamus entity into the per-frame numbers that AmphibamusModel poses from.
 * extractRenderState copies the interpolated gait values and the swim, croak, hush, tell and snap
 * amounts into a State, and setupAnim reads only that State. The renderer keeps one baked model
 * and one texture for every instance.
 */
package com.weltatix.primitivecraft.client.coal.oddities;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.coal.oddities.Amphibamus;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;

/**
 * The {@code amphibamus} renderer, with the gait and animation amounts in the
 * state.
 */
public class AmphibamusRenderer extends MobRenderer<Amphibamus, AmphibamusRenderer.State, AmphibamusModel>
{
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(PrimitiveCraft.id("amphibamus"), "main");

    private static final Identifier TEXTURE =
            PrimitiveCraft.id("textures/entity/amphibamus/amphibamus.png");

    /**
     * Render state, plain fields.
     */
    public static class State extends LivingEntityRenderState
    {
        public float phase;
        public float amount;
        public float run;
        public float swim;
        public float croak;
        public float hush;
        public float tell;
        public float snap;
    }

    public AmphibamusRenderer(EntityRendererProvider.Context ctx)
    {
        // The model is baked from LAYER, so LAYER must have a layer definition registered; 0.25F
        // is the shadow radius.
        super(ctx, new AmphibamusModel(ctx.bakeLayer(LAYER)), 0.25F);
    }

    @Override
    public State createRenderState()
    {
        return new State();
    }

    @Override
    public Identifier getTextureLocation(State st)
    {
        return TEXTURE;
    }

    @Override
    public void extractRenderState(Amphibamus entity, State st, float partialTicks)
    {
        // Runs first so that the base living fields the model also reads, such as ageInTicks and
        // yRot, are filled.
        super.extractRenderState(entity, st, partialTicks);
        // Every value is sampled at partialTicks, so the pose falls between two ticks and does not
        // jump from tick to tick.
        st.phase = entity.gait().phase(partialTicks);
        st.amount = entity.gait().amount(partialTicks);
        st.run = entity.gait().run(partialTicks);
        st.swim = entity.getSwimAnim(partialTicks);
        st.croak = entity.getCroakAnim(partialTicks);
        st.hush = entity.getHushAnim(partialTicks);
        st.tell = entity.getTellAnim(partialTicks);
        st.snap = entity.getSnapAnim(partialTicks);
    }
}
