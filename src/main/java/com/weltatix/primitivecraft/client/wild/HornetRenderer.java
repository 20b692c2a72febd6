package com.weltatix.primitivecraft.client.wild;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.client.model.HornetModel;
import com.weltatix.primitivecraft.entity.wild.Hornet;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.AgeableMobRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;

/**
 * Adult and baby hornets use separately baked layers of the same mesh; the parent picks the model by the baby
 * flag.
 */
public class HornetRenderer extends AgeableMobRenderer<Hornet, HornetRenderer.State, HornetModel> {
    /**
     * Adult and baby use distinct ids under the same "main" part, so the two baked layers never
     * collide.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(PrimitiveCraft.id("hornet"), "main");
    public static final ModelLayerLocation BABY_LAYER = new ModelLayerLocation(PrimitiveCraft.id("hornet_baby"), "main");
    /**
     * One texture serves both ages, since getTextureLocation ignores the state.
     */
    private static final Identifier TEXTURE = PrimitiveCraft.id("textures/entity/hornet/hornet.png");

    /**
     * Per-frame snapshot of the hornet's animation blends, filled only in extractRenderState so the model never
     * reads the entity directly.
     */
    public static class State extends LivingEntityRenderState {
        /**
         * Blend weights read from the hornet at the frame's partial tick; the model poses from
         * these fields alone.
         */
        public float flying;
        public float angry;
        public float windup;
        public float strike;
        public boolean carrying;
    }

    public HornetRenderer(EntityRendererProvider.Context context) {
        // The last argument is the shadow radius in blocks.
        super(context, new HornetModel(context.bakeLayer(LAYER)), new HornetModel(context.bakeLayer(BABY_LAYER)), 0.3F);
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
    public void extractRenderState(Hornet hornet, State state, float partial) {
        // The parent fills the base fields, isBaby included, which decide between the adult and
        // baby model.
        super.extractRenderState(hornet, state, partial);
        // Every value is sampled at the same partial tick so the poses stay in step.
        state.flying = hornet.getFlyAnim(partial);
        state.angry = hornet.getAngryAnim(partial);
        state.windup = hornet.getWindupAnim(partial);
        state.strike = hornet.getStrikeAnim(partial);
        // A plain flag read without interpolation, so it flips on the tick it changes.
        state.carrying = hornet.isCarryingPrey();
    }
}
