/*
 * Draws the Barbary macaque through AgeableMobRenderer, which chooses between the adult and baby
 * models baked from the two layers here. Each frame, extractRenderState copies the entity's
 * climbing flag and its threat value for that partial tick into State.
 * BarbaryMacaqueModel.setupAnim then reads these to pick the climbing pose or to add the threat
 * display.
 */
package com.weltatix.primitivecraft.client.r10.forestlife;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.world.r10.forestlife.BarbaryMacaque;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.AgeableMobRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;

public class BarbaryMacaqueRenderer
        extends AgeableMobRenderer<BarbaryMacaque, BarbaryMacaqueRenderer.State, BarbaryMacaqueModel> {
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(PrimitiveCraft.id("barbary_macaque"), "main");
    public static final ModelLayerLocation BABY_LAYER =
            new ModelLayerLocation(PrimitiveCraft.id("barbary_macaque_baby"), "main");
    /**
     * One texture serves both the adult and the baby, since the baby layer is the same mesh scaled
     * down.
     */
    private static final Identifier TEXTURE =
            PrimitiveCraft.id("textures/entity/barbary_macaque/barbary_macaque.png");

    public static class State extends LivingEntityRenderState {
        public boolean climbing;
        /** Smoothed 0..1 threat-display intensity. */
        public float threat;
    }

    public BarbaryMacaqueRenderer(EntityRendererProvider.Context context) {
        // 0.35 is the shadow radius.
        super(context, new BarbaryMacaqueModel(context.bakeLayer(LAYER)),
                new BarbaryMacaqueModel(context.bakeLayer(BABY_LAYER)), 0.35f);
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
    public void extractRenderState(BarbaryMacaque entity, State state, float partialTicks) {
        // The super call fills the walk and age fields that setupAnim also reads.
        super.extractRenderState(entity, state, partialTicks);
        state.climbing = entity.isClimbing();
        // getThreatAnim receives partialTicks, so its value can change between ticks.
        state.threat = entity.getThreatAnim(partialTicks);
    }
}
