package com.weltatix.primitivecraft.client.r12u.traps2;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.client.wild.RootedPlantRenderState;
import com.weltatix.primitivecraft.client.wild.RootedPlantRenderer;
import com.weltatix.primitivecraft.entity.r12u.traps2.ZombieFungus;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.Identifier;

/**
 * Client renderer for {@link ZombieFungus}.
 *
 * <p>
 * Uses the {@link RootedPlantRenderState} baseline -- every visual reaction is
 * driven off plantState / subState / stateTime.
 * </p>
 *
 * <p>
 * The shadow radius is small (0.35).
 * </p>
 */
public class ZombieFungusRenderer
        extends RootedPlantRenderer<ZombieFungus, ZombieFungusRenderer.State, ZombieFungusModel> {

    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            PrimitiveCraft.id("zombie_fungus"), "main");

    private static final Identifier TEXTURE = PrimitiveCraft.id(
            "textures/entity/zombie_fungus/zombie_fungus.png");

    /** Render state -- the shared plant fields cover everything we read. */
    public static class State extends RootedPlantRenderState {
    }

    public ZombieFungusRenderer(final EntityRendererProvider.Context context) {
        // 0.35 is the shadow radius.
        super(context, new ZombieFungusModel(context.bakeLayer(LAYER)), 0.35F);
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public Identifier getTextureLocation(final State state) {
        return TEXTURE;
    }
}
