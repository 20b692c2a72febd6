/*
 * Draws the giant vampire bat by first extracting the base living-entity fields each frame. It
 * then samples four animation amounts from the entity at the frame's partial tick into a State
 * that the model reads.
 */
package com.weltatix.primitivecraft.client.cave;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.cave.GiantVampireBat;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;

/**
 * Renderer for {@link GiantVampireBat}; the state's animation fields drive the
 * four {@link GiantVampireBatModel} animations.
 */
public class GiantVampireBatRenderer
        extends MobRenderer<GiantVampireBat, GiantVampireBatRenderer.State, GiantVampireBatModel> {

    /**
     * Baked in the constructor, so the model geometry must be registered under this same location
     * for the bake to find it.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            PrimitiveCraft.id("giant_vampire_bat"), "main");

    private static final Identifier TEXTURE = PrimitiveCraft.id(
            "textures/entity/giant_vampire_bat/giant_vampire_bat.png");

    /** Frame snapshot: the animation amounts read by the model. */
    public static class State extends LivingEntityRenderState {
        public float hang;
        public float crawl;
        public float drink;
        public float nick;
    }

    public GiantVampireBatRenderer(EntityRendererProvider.Context context) {
        // The 0.25F is the shadow radius passed to MobRenderer.
        super(context, new GiantVampireBatModel(context.bakeLayer(LAYER)), 0.25F);
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public Identifier getTextureLocation(State state) {
        // Every bat uses one texture, and the state is never consulted.
        return TEXTURE;
    }

    @Override
    public void extractRenderState(GiantVampireBat entity, State state, float partialTicks) {
        // The superclass fills the shared living-entity fields first, and the following lines only
        // add the bat's own amounts to that same state object.
        super.extractRenderState(entity, state, partialTicks);
        state.hang = entity.getHangAnim(partialTicks);
        state.crawl = entity.getCrawlAnim(partialTicks);
        state.drink = entity.getDrinkAnim(partialTicks);
        state.nick = entity.getNickAnim(partialTicks);
    }
}
