/*
 * Renders Bojophlebia. Each frame, extractRenderState copies the entity's interpolated fly, rise
 * and spent amounts into a State. BojophlebiaModel.setupAnim turns those amounts into wing, body,
 * tail and leg poses, drawn with one fixed texture.
 */
package com.weltatix.primitivecraft.client.coal.fliers;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.coal.fliers.Bojophlebia;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;

/** Bojophlebia - semi-transparent scribble-winged flier. */
public class BojophlebiaRenderer extends MobRenderer<Bojophlebia, BojophlebiaRenderer.State, BojophlebiaModel> {

    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(PrimitiveCraft.id("bojophlebia"), "main");
    private static final Identifier TEXTURE =
            PrimitiveCraft.id("textures/entity/bojophlebia/bojophlebia.png");

    /**
     * Carries the three channels from the entity to the model. fly starts at 1, so a fresh state
     * shows the wings open and beating rather than folded. rise and spent start at 0.
     */
    public static class State extends LivingEntityRenderState {
        public float fly = 1f;
        public float rise;
        public float spent;
    }

    public BojophlebiaRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new BojophlebiaModel(ctx.bakeLayer(LAYER)), 0.2f);
    }

    @Override public State createRenderState() { return new State(); }
    @Override public Identifier getTextureLocation(State state) { return TEXTURE; }

    @Override
    public void extractRenderState(Bojophlebia entity, State state, float partialTicks) {
        // The superclass first fills the shared fields the model also reads, such as ageInTicks,
        // yRot and xRot.
        super.extractRenderState(entity, state, partialTicks);
        state.fly = entity.getFlyAnim(partialTicks);
        state.rise = entity.getRiseAnim(partialTicks);
        state.spent = entity.getSpentAnim(partialTicks);
    }
}
