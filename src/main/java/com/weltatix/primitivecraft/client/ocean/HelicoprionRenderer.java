/*
 * Renders the Helicoprion with a model baked from a registered layer. On each frame, extraction
 * copies four animation values from the entity into a reusable state that the model reads. The
 * culling box is widened evenly around the hitbox.
 */
package com.weltatix.primitivecraft.client.ocean;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.client.model.HelicoprionModel;
import com.weltatix.primitivecraft.entity.ocean.Helicoprion;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.AABB;

/**
 * Renders the {@link Helicoprion}; the swim and strike animations read the
 * entity's animation channels.
 */
public class HelicoprionRenderer
        extends MobRenderer<Helicoprion, HelicoprionRenderer.State, HelicoprionModel> {

    /**
     * The constructor bakes this layer through the context, so a definition must be registered
     * under this location first.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            PrimitiveCraft.id("helicoprion"), "main");
    private static final Identifier TEXTURE = PrimitiveCraft.id("textures/entity/helicoprion/helicoprion.png");

    /** Render state — the swim and strike channels as floats. */
    public static class State extends LivingEntityRenderState {
        public float swimPhase;
        public float swimAmount;
        public float tell;
        public float slash;
    }

    public HelicoprionRenderer(EntityRendererProvider.Context context) {
        super(context, new HelicoprionModel(context.bakeLayer(LAYER)), 0.5f);
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public Identifier getTextureLocation(State renderState) {
        return TEXTURE;
    }

    /**
     * The box grows by 2 blocks on all three axes, so the model stays rendered while parts of it
     * hang past the hitbox.
     */
    @Override
    protected AABB getBoundingBoxForCulling(Helicoprion entity) {

        // The model extends beyond the hitbox.
        return super.getBoundingBoxForCulling(entity).inflate(2.0);
    }

    @Override
    public void extractRenderState(Helicoprion entity, State state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        state.swimPhase = entity.getSwimPhase(partialTicks);
        // Unlike the other three channels, the swim amount is read without partialTicks.
        state.swimAmount = entity.getSwimAmount();
        state.tell = entity.getTellAnim(partialTicks);
        state.slash = entity.getSlashAnim(partialTicks);
    }
}
