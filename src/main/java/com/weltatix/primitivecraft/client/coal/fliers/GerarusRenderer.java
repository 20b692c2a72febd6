/*
 * Renders Gerarus with separate adult and baby models. AgeableMobRenderer chooses between two
 * baked GerarusModel instances, built from the same mesh at 0.6 and 0.3 scale and drawn with one
 * texture. Each frame, extractRenderState samples the gait and the hop, crouch and feed amounts
 * into a State.
 */
package com.weltatix.primitivecraft.client.coal.fliers;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.coal.fliers.Gerarus;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.AgeableMobRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;

/** Gerarus - hopping insect of the Coal Era. Babies use the half-scale BABY_LAYER mesh
 *  with the same texture. */
public class GerarusRenderer
        extends AgeableMobRenderer<Gerarus, GerarusRenderer.State, GerarusModel> {

    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(PrimitiveCraft.id("gerarus"), "main");
    /**
     * A separate location lets the nymph mesh be registered through createBabyLayer: the same
     * parts at half the adult scale.
     */
    public static final ModelLayerLocation BABY_LAYER =
            new ModelLayerLocation(PrimitiveCraft.id("gerarus_baby"), "main");
    private static final Identifier TEXTURE =
            PrimitiveCraft.id("textures/entity/gerarus/gerarus.png");

    /**
     * In the model, the walking bob uses amount*(1-run) and leg stepping uses amount*(1-hop). So
     * at hop 1 stepping stops and each leg is planted at its pair's offset instead.
     */
    public static class State extends LivingEntityRenderState {
        public float phase;
        public float amount;
        public float run;
        public float hop;
        public float crouch;
        public float feed;
    }

    public GerarusRenderer(EntityRendererProvider.Context ctx) {
        super(ctx,
                new GerarusModel(ctx.bakeLayer(LAYER)),
                new GerarusModel(ctx.bakeLayer(BABY_LAYER)),
                0.2f);
    }

    @Override public State createRenderState() { return new State(); }
    @Override public Identifier getTextureLocation(State state) { return TEXTURE; }

    @Override
    public void extractRenderState(Gerarus entity, State state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        // phase, amount and run all come from the same gait object, sampled at the same
        // partialTicks so the legs stay in step.
        state.phase = entity.gait().phase(partialTicks);
        state.amount = entity.gait().amount(partialTicks);
        state.run = entity.gait().run(partialTicks);
        state.hop = entity.getHopAnim(partialTicks);
        state.crouch = entity.getCrouchAnim(partialTicks);
        state.feed = entity.getFeedAnim(partialTicks);
    }
}
