/*
 * Renders the xiphactinus. extractRenderState copies the interpolated tail-beat phase, swim
 * strength, gape and belly fullness from the entity onto its own state subclass. It also marks a
 * leap only while the entity is in its LEAP phase and out of the water. The model reads these
 * values through the state, and the culling box is enlarged around the hitbox.
 */
package com.weltatix.primitivecraft.client.ocean;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.client.model.XiphactinusModel;
import com.weltatix.primitivecraft.entity.ocean.Xiphactinus;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.AABB;

/**
 * Renderer for Xiphactinus: swim wave, leap arch, and the gape / full-belly visuals.
 */
public class XiphactinusRenderer extends MobRenderer<Xiphactinus, XiphactinusRenderer.State, XiphactinusModel> {

    /**
     * The constructor bakes this layer, so a layer definition must be registered under it.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(PrimitiveCraft.id("xiphactinus"), "main");
    private static final Identifier TEXTURE =
            PrimitiveCraft.id("textures/entity/xiphactinus/xiphactinus.png");

    /** Adds the swim vocabulary to the vanilla render state. */
    public static class State extends LivingEntityRenderState {

        /** Tail-beat progression, fed to the model's tail wave. */
        public float swimPhase;
        /** Magnitude of the tail wave. */
        public float swimAmount;
        /** Jaw gape. */
        public float gape;
        /** Belly fullness. */
        public float full;
        /** 1 while leaping out of the water, else 0. */
        public float leap;
    }

    public XiphactinusRenderer(EntityRendererProvider.Context context) {
        // The 0.6 passed up is the shadow radius.
        super(context, new XiphactinusModel(context.bakeLayer(LAYER)), 0.6F);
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
    protected AABB getBoundingBoxForCulling(Xiphactinus entity) {
        // The box grows by 2.5 blocks in every direction.
        return super.getBoundingBoxForCulling(entity).inflate(2.5);
    }

    @Override
    public void extractRenderState(Xiphactinus entity, State state, float partialTicks) {
        // The vanilla fields are filled first, then the species values are layered on.
        super.extractRenderState(entity, state, partialTicks);
        state.swimPhase = entity.getSwimPhase(partialTicks);
        // Unlike the other values, swim amount is read without partialTicks.
        state.swimAmount = entity.getSwimAmount();
        state.gape = entity.getGapeAnim(partialTicks);
        state.full = entity.getFullAnim(partialTicks);
        // Leap is 1 only when both conditions hold. A LEAP phase still in the water gives 0.
        state.leap = (entity.getPhase() == Xiphactinus.Phase.LEAP && !entity.isInWater() ? 1.0F : 0.0F);
    }
}
