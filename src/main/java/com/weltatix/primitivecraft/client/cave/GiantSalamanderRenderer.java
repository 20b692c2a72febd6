/*
 * Each frame, copies a GiantSalamander's gait values and five animation weights into a render
 * state, sampled at partialTicks, for GiantSalamanderModel to pose from. The renderer bakes LAYER
 * into that model, draws it with TEXTURE and a shadow radius of 0.45, and makes a new State on
 * each createRenderState call.
 */
package com.weltatix.primitivecraft.client.cave;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.cave.GiantSalamander;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;

/** Client renderer for the Giant Salamander; exposes swim/lurk/tell/strike/hold + the gait state. */
public class GiantSalamanderRenderer
        extends MobRenderer<GiantSalamander, GiantSalamanderRenderer.State, GiantSalamanderModel> {
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(PrimitiveCraft.id("giant_salamander"), "main");
    private static final Identifier TEXTURE =
            PrimitiveCraft.id("textures/entity/giant_salamander/giant_salamander.png");

    /** Render state carrying gait + the entity's server-driven swim/lurk/attack animations. */
    public static class State extends LivingEntityRenderState {
        /**
         * Gait cycle position. The model feeds it into sin(2π·phase), so a phase of 0.25 puts the
         * walk wave at its peak.
         */
        public float phase;
        /**
         * Gait weight. The model scales it by (1 - swim), so at a swim of 1 the walk wave and the
         * leg stride fade to zero.
         */
        public float amount;
        public float run;
        /**
         * Swim, lurk, tell, strike and hold are blend weights that the model multiplies into each
         * pose offset. For example, a strike of 0.5 lunges the head forward 0.75 px (STRIKE_REACH
         * 1.5 × 0.5).
         */
        public float swim;
        public float lurk;
        public float tell;
        public float strike;
        public float hold;
    }

    public GiantSalamanderRenderer(EntityRendererProvider.Context context) {
        super(context, new GiantSalamanderModel(context.bakeLayer(LAYER)), 0.45F);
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
    public void extractRenderState(GiantSalamander entity, State state, float partialTicks) {
        // The super call fills the shared living-entity fields, such as ageInTicks and yRot, which
        // the model reads alongside the fields set below.
        super.extractRenderState(entity, state, partialTicks);
        // Every value is sampled at partialTicks, so the pose moves between game ticks instead of
        // jumping once per tick.
        state.phase = entity.gait().phase(partialTicks);
        state.amount = entity.gait().amount(partialTicks);
        state.run = entity.gait().run(partialTicks);
        state.swim = entity.getSwimAnim(partialTicks);
        state.lurk = entity.getLurkAnim(partialTicks);
        state.tell = entity.getTellAnim(partialTicks);
        state.strike = entity.getStrikeAnim(partialTicks);
        state.hold = entity.getHoldAnim(partialTicks);
    }
}
