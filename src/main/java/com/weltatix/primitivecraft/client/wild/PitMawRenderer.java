/*
 * Draws the Pit Maw as a shadowless rooted plant. The shared base copies its plant state, and this
 * class adds only whether the maw has a throat. That flag lands in the render state for
 * PitMawModel, and the culling box is widened and raised so the model is not culled early.
 */
package com.weltatix.primitivecraft.client.wild;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.client.model.PitMawModel;
import com.weltatix.primitivecraft.entity.plant.PitMaw;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.AABB;

public class PitMawRenderer extends RootedPlantRenderer<PitMaw, PitMawRenderer.State, PitMawModel> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(PrimitiveCraft.id("pit_maw"), "main");
    private static final Identifier TEXTURE = PrimitiveCraft.id("textures/entity/pit_maw/pit_maw.png");

    public static class State extends RootedPlantRenderState {
        /**
         * Defaults to having a throat, but each frame it is overwritten from hasThroat().
         */
        public boolean deep = true;
    }

    public PitMawRenderer(EntityRendererProvider.Context context) {
        super(context, new PitMawModel(context.bakeLayer(LAYER)), 0.0F);
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(PitMaw maw, State state, float partials) {
        super.extractRenderState(maw, state, partials);
        // Read after the super call, which has already copied plant state, state time, sub-state
        // and holding.
        state.deep = maw.hasThroat();
    }

    /** Widened slightly and extended a block upward. */
    @Override
    protected AABB getBoundingBoxForCulling(PitMaw maw) {
        // A maw with a 1 x 1 x 1 box culls against 1.5 x 1 x 1.5 horizontally, extended to 2
        // blocks tall.
        return maw.getBoundingBox().inflate(0.25, 0.0, 0.25).expandTowards(0.0, 1.0, 0.0);
    }

    @Override
    public Identifier getTextureLocation(State state) {
        return TEXTURE;
    }

}
