/*
 * Renders Hyneria through HyneriaModel. Each frame the base renderer fills a State, and
 * extractRenderState copies the entity's partial-tick animation values into it.
 * HyneriaModel.setupAnim then reads only those State fields to pose the body wave, turn, jaw and
 * fins. The texture is fixed and does not depend on the state.
 */
package com.weltatix.primitivecraft.client.river;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.river.Hyneria;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;

/** Hyneria's renderer. The state copies the animation values the model reads from {@link Hyneria}. */
public class HyneriaRenderer extends MobRenderer<Hyneria, HyneriaRenderer.State, HyneriaModel> {

    /**
     * RiverMonstersClient registers HyneriaModel::createBodyLayer under this same key, and the
     * constructor bakes it, so both uses must name the same layer.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(PrimitiveCraft.id("hyneria"), "main");
    private static final Identifier TEXTURE = PrimitiveCraft.id("textures/entity/hyneria/hyneria.png");

    public static class State extends LivingEntityRenderState {
        /** Body-wave phase, swim amount and turn. */
        public float wave, swim, turn;
        /** Charge pose weight. */
        public float charge;
        /** Lunge pose weight. */
        public float lunge;
        /** Hold pose weight. */
        public float hold;
        /** Flop pose weight. */
        public float flop;
    }

    public HyneriaRenderer(EntityRendererProvider.Context context) {
        // The 0.8f is the shadow radius MobRenderer draws under the fish.
        super(context, new HyneriaModel(context.bakeLayer(LAYER)), 0.8f);
    }

    @Override public State createRenderState() { return new State(); }

    @Override public Identifier getTextureLocation(State state) { return TEXTURE; }

    @Override
    public void extractRenderState(Hyneria e, State s, float partial) {
        // Runs first so the shared fields the model also reads, such as ageInTicks and xRot, are
        // filled before the Hyneria-specific ones.
        super.extractRenderState(e, s, partial);
        s.wave = e.getWavePhase(partial);
        // This is the only value here read without the partial tick.
        s.swim = e.getSwimAmount();
        s.turn = e.getTurn(partial);
        s.charge = e.getChargeAnim(partial);
        s.lunge = e.getLungeAnim(partial);
        s.hold = e.getHoldAnim(partial);
        s.flop = e.getFlopAnim(partial);
    }
}
