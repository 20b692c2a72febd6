/*
 * Renders an ageable animal with an adult model and a calf model, each baked from its own layer
 * and each with its own texture. Every frame, extractRenderState copies attack amounts and gait
 * values from the entity into State, sampled at the partial tick. scale then enlarges whichever
 * model is drawn by a fixed factor. The constructor gives the base renderer a shadow radius of
 * 1.3.
 */
package com.weltatix.primitivecraft.client;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.client.model.WoollyRhinoModel;
import com.weltatix.primitivecraft.entity.WoollyRhino;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.AgeableMobRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;

/**
 * Renders the woolly rhino and its calf, passing attack and gait animation to the model.
 */
public class WoollyRhinoRenderer
        extends AgeableMobRenderer<WoollyRhino, WoollyRhinoRenderer.State, WoollyRhinoModel> {

    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(PrimitiveCraft.id("woolly_rhino"), "main");
    public static final ModelLayerLocation CALF_LAYER =
            new ModelLayerLocation(PrimitiveCraft.id("woolly_rhino_calf"), "main");
    private static final Identifier TEXTURE =
            PrimitiveCraft.id("textures/entity/woolly_rhino/woolly_rhino.png");
    private static final Identifier CALF_TEXTURE =
            PrimitiveCraft.id("textures/entity/woolly_rhino/woolly_rhino_calf.png");

    /**
     * The first four fields are attack amounts. phase, amount and run are gait values, all filled
     * in extractRenderState.
     */
    public static class State extends LivingEntityRenderState {
        public float warn;
        public float charge;
        public float winded;
        public float toss;
        public float phase;
        public float amount;
        public float run;
    }

    public WoollyRhinoRenderer(EntityRendererProvider.Context context) {
        // The second model, built from CALF_LAYER, is the one the base class uses for babies.
        super(context, new WoollyRhinoModel(context.bakeLayer(LAYER)),
                new WoollyRhinoModel(context.bakeLayer(CALF_LAYER)), 1.3f);
    }

    @Override
    protected void scale(
            State state, PoseStack pose) {
        // Ignores state, so the adult and the calf both get the same 1.2 enlargement on top of
        // their own models.
        pose.scale(1.2F, 1.2F, 1.2F);
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public Identifier getTextureLocation(State state) {
        // Babies use the calf texture, and every adult uses the single adult texture.
        return state.isBaby ? CALF_TEXTURE : TEXTURE;
    }

    @Override
    public void extractRenderState(
            WoollyRhino entity, State state, float delta) {
        // Called first so the base living-entity fields, including isBaby, are set.
        super.extractRenderState(entity, state, delta);
        state.warn = entity.getWarnAnim(delta);
        state.charge = entity.getChargeAnim(delta);
        state.winded = entity.getWindedAnim(delta);
        state.toss = entity.getTossAnim(delta);
        // gait() is queried three times at the same delta, so phase, amount and run describe one
        // instant.
        state.phase = entity.gait().phase(delta);
        state.amount = entity.gait().amount(delta);
        state.run = entity.gait().run(delta);
    }
}
