/*
 * Draws TerrorBird with TerrorBirdModel, filling a State each frame with gait values and three
 * attack animation values. Each is sampled at partialTicks, so the model moves smoothly between
 * ticks. The renderer keeps the entity's normal culling box and one fixed texture.
 */
package com.weltatix.primitivecraft.client.refuge;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.client.model.TerrorBirdModel;
import com.weltatix.primitivecraft.entity.refuge.TerrorBird;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;

public class TerrorBirdRenderer extends MobRenderer<TerrorBird, TerrorBirdRenderer.State, TerrorBirdModel> {

    /**
     * Baked in the constructor below; RefugesClient registers its definition with createBodyLayer.
     */
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(PrimitiveCraft.id("terror_bird"), "main");

    private static final Identifier TEXTURE = PrimitiveCraft.id("textures/entity/terror_bird/terror_bird.png");

    public static class State extends LivingEntityRenderState {
        public float phase;
        public float amount;
        public float run;
        public float tell;
        public float strike;
        public float kick;
    }

    public TerrorBirdRenderer(EntityRendererProvider.Context ctx) {
        // 0.6F is the shadow radius.
        super(ctx, new TerrorBirdModel(ctx.bakeLayer(LAYER)), 0.6F);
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
    public void extractRenderState(TerrorBird entity, State s, float partialTicks) {
        // Super fills the shared LivingEntityRenderState fields; the lines after it add only the
        // bird's own values, all at the same partialTicks.
        super.extractRenderState(entity, s, partialTicks);
        s.phase = entity.gait().phase(partialTicks);
        s.amount = entity.gait().amount(partialTicks);
        s.run = entity.gait().run(partialTicks);
        s.tell = entity.getTellAnim(partialTicks);
        s.strike = entity.getStrikeAnim(partialTicks);
        s.kick = entity.getKickAnim(partialTicks);
    }
}
