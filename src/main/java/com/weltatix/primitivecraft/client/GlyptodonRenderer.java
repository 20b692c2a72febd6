/*
 * Renders the glyptodon with separate adult and young models and textures. Each frame,
 * extractRenderState copies the base state, the gait and the hunker animation value into State,
 * and the model and texture are chosen from those values.
 */
package com.weltatix.primitivecraft.client;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.client.model.GlyptodonModel;
import com.weltatix.primitivecraft.entity.herd.Glyptodon;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.AgeableMobRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.Identifier;

public class GlyptodonRenderer extends AgeableMobRenderer<Glyptodon, GlyptodonRenderer.State, GlyptodonModel> {
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(PrimitiveCraft.id("glyptodon"), "main");
    public static final ModelLayerLocation YOUNG_LAYER =
            new ModelLayerLocation(PrimitiveCraft.id("glyptodon_young"), "main");

    private static final Identifier TEXTURE =
            PrimitiveCraft.id("textures/entity/glyptodon/glyptodon.png");
    private static final Identifier YOUNG_TEXTURE =
            PrimitiveCraft.id("textures/entity/glyptodon/glyptodon_young.png");

    public static class State extends HerdRenderState {
        /**
         * This is the interpolated hunker animation value, read from getHunkerAnim with the
         * frame's partialTicks.
         */
        public float hunker;
    }

    public GlyptodonRenderer(EntityRendererProvider.Context context) {
        // The adult model is baked from LAYER and the young model from YOUNG_LAYER, and 0.8F is
        // the shadow radius.
        super(context, new GlyptodonModel(context.bakeLayer(LAYER)),
                new GlyptodonModel(context.bakeLayer(YOUNG_LAYER)), 0.8F);
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public Identifier getTextureLocation(State state) {
        // isBaby comes from the base state, so young animals use YOUNG_TEXTURE and all adults
        // share TEXTURE.
        return state.isBaby ? YOUNG_TEXTURE : TEXTURE;
    }

    @Override
    public void extractRenderState(Glyptodon entity, State state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        // readGait runs after super so that it adds the gait onto a fully filled base state.
        state.readGait(entity, partialTicks);
        state.hunker = entity.getHunkerAnim(partialTicks);
    }
}
