/*
 * Draws the steppe bison with separate adult and calf models from two baked layers. Extraction
 * copies the gait's phase, amount and blend, the bull flag, and graze, alarm and stampede
 * animation values into the render state at the partial tick. The texture is then chosen from that
 * state, with one of three images for calf, bull and cow.
 */
package com.weltatix.primitivecraft.client.wild;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.client.model.SteppeBisonModel;
import com.weltatix.primitivecraft.entity.wild.SteppeBison;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.AgeableMobRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;

/** Two geometries, adult and calf; adults use the bull or the cow texture. */
public class SteppeBisonRenderer extends AgeableMobRenderer<SteppeBison, SteppeBisonRenderer.State, SteppeBisonModel> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(PrimitiveCraft.id("steppe_bison"), "main");
    public static final ModelLayerLocation CALF_LAYER = new ModelLayerLocation(PrimitiveCraft.id("steppe_bison_calf"), "main");
    private static final Identifier BULL = PrimitiveCraft.id("textures/entity/steppe_bison/steppe_bison_bull.png");
    private static final Identifier COW = PrimitiveCraft.id("textures/entity/steppe_bison/steppe_bison.png");
    private static final Identifier CALF = PrimitiveCraft.id("textures/entity/steppe_bison/steppe_bison_calf.png");

    public static class State extends LivingEntityRenderState {
        public float phase;
        public float amount;
        public float blend;
        public boolean bull;
        public float graze;
        public float alarm;
        public float stampede;
    }

    public SteppeBisonRenderer(EntityRendererProvider.Context context) {
        // AgeableMobRenderer draws the calf model when the state says baby; 0.8F is the shadow
        // radius.
        super(context, new SteppeBisonModel(context.bakeLayer(LAYER)),
            new SteppeBisonModel(context.bakeLayer(CALF_LAYER)), 0.8F);
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public Identifier getTextureLocation(State state) {
        // The baby check comes first, so a calf uses the calf texture whatever its bull flag says;
        // e.g. baby plus bull gives CALF, while an adult bull gives BULL.
        return state.isBaby ? CALF : state.bull ? BULL : COW;
    }

    @Override
    public void extractRenderState(SteppeBison bison, State state, float partials) {
        super.extractRenderState(bison, state, partials);
        // All three gait values are read at the same partial tick so they stay in step with each
        // other.
        state.phase = bison.gait().phase(partials);
        state.amount = bison.gait().amount(partials);
        state.blend = bison.gait().blend(partials);
        // Set for calves too, but it only changes the texture once the bison is an adult.
        state.bull = bison.isBull();
        state.graze = bison.getGrazeAnim(partials);
        state.alarm = bison.getAlarmAnim(partials);
        state.stampede = bison.getStampedeAnim(partials);
    }
}
