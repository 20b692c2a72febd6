/*
 * Connects RingSnareModel, baked from the layer at LAYER, to the RingSnare entity through the
 * shared rooted-plant renderer. The state class adds no fields, so the stalk and loop animation
 * runs entirely on the inherited plant fields.
 */
package com.weltatix.primitivecraft.client.r12u.traps2;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.client.wild.RootedPlantRenderState;
import com.weltatix.primitivecraft.client.wild.RootedPlantRenderer;
import com.weltatix.primitivecraft.entity.r12u.traps2.RingSnare;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.Identifier;

/**
 * Client renderer for {@link RingSnare}.
 *
 * <p>
 * A larger shadow models its radial footprint.
 * </p>
 */
public class RingSnareRenderer
        extends RootedPlantRenderer<RingSnare, RingSnareRenderer.State, RingSnareModel> {

    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            PrimitiveCraft.id("ring_snare"), "main");

    private static final Identifier TEXTURE = PrimitiveCraft.id(
            "textures/entity/ring_snare/ring_snare.png");

    /** Render state -- the shared plant fields cover everything we read. */
    public static class State extends RootedPlantRenderState {
    }

    public RingSnareRenderer(final EntityRendererProvider.Context context) {
        // The 0.7 shadow radius goes to the shared renderer. With no shadow override here, unlike
        // the slime renderer's size-based one, it stays fixed in every state.
        super(context, new RingSnareModel(context.bakeLayer(LAYER)), 0.7F);
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public Identifier getTextureLocation(final State state) {
        // One texture for all states; the snare's phases show through model motion only.
        return TEXTURE;
    }
}
