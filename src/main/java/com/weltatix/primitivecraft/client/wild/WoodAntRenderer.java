/*
 * Draws the worker wood ant. extractRenderState copies the held item, gait values, aggro, spray, a
 * carrying flag and a bite value into State, for the model and for WoodAntHeldItemLayer, which is
 * added in the constructor. Bite is the only derived value: it is shaped from the attack swing so
 * that it peaks mid-swing.
 */
package com.weltatix.primitivecraft.client.wild;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.client.model.WoodAntModel;
import com.weltatix.primitivecraft.entity.wild.WoodAnt;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.state.HoldingEntityRenderState;
import net.minecraft.resources.Identifier;

/** Worker ant with gait, aggro, bite and spray animation values and a held-item layer. */
public class WoodAntRenderer extends MobRenderer<WoodAnt, WoodAntRenderer.State, WoodAntModel> {
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(PrimitiveCraft.id("wood_ant"), "main");
    private static final Identifier TEXTURE = PrimitiveCraft.id("textures/entity/wood_ant/wood_ant.png");

    /**
     * Extends HoldingEntityRenderState so that the held-item layer can read heldItem.
     */
    public static class State extends HoldingEntityRenderState {
        public float phase;
        public float amount;
        public float run;
        public float aggro;
        public float bite;
        public float spray;
        public boolean carrying;
    }

    public WoodAntRenderer(final EntityRendererProvider.Context context) {
        super(context, new WoodAntModel(context.bakeLayer(LAYER)), 0.3F);
        // The layer takes this renderer as its parent and reads the heldItem filled in
        // extractRenderState.
        this.addLayer(new WoodAntHeldItemLayer(this));
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public Identifier getTextureLocation(final State state) {
        return TEXTURE;
    }

    protected float getFlipDegrees() {
        return 180F;
    }

    @Override
    public void extractRenderState(final WoodAnt entity, final State state, final float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        // Fills heldItem before the animation values are copied; without this call the held-item
        // layer has no item to draw.
        HoldingEntityRenderState.extractHoldingEntityRenderState(entity, state, this.itemModelResolver);
        state.phase = entity.gait().phase(partialTicks);
        state.amount = entity.gait().amount(partialTicks);
        state.run = entity.gait().run(partialTicks);
        state.aggro = entity.getAggroAnim(partialTicks);
        // The bite rises and falls once over the attack swing.
        float swing = entity.getAttackAnim(partialTicks);
        // A swing of 0 or less gives exactly 0. Otherwise the swing is capped at 1 and mapped
        // through sin(swing × π). For example, 0.25 gives about 0.71, 0.5 gives the peak of 1, and
        // 1 or more gives roughly 0 again.
        state.bite = swing <= 0F ? 0F : (float) Math.sin(Math.min(1F, swing) * Math.PI);
        state.spray = entity.getSprayAnim(partialTicks);
        state.carrying = entity.isCarrying();
    }
}
