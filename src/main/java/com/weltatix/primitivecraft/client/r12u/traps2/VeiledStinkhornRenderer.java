package com.weltatix.primitivecraft.client.r12u.traps2;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.client.wild.RootedPlantRenderState;
import com.weltatix.primitivecraft.client.wild.RootedPlantRenderer;
import com.weltatix.primitivecraft.entity.r12u.traps2.VeiledStinkhorn;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.Identifier;

/**
 * Client renderer for {@link VeiledStinkhorn}.
 *
 * <p>
 * Uses the {@link RootedPlantRenderState} baseline -- every visual reaction is
 * driven off plantState / subState / stateTime.
 * </p>
 */
public class VeiledStinkhornRenderer
        extends RootedPlantRenderer<VeiledStinkhorn, VeiledStinkhornRenderer.State, VeiledStinkhornModel> {

    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            PrimitiveCraft.id("veiled_stinkhorn"), "main");

    private static final Identifier TEXTURE = PrimitiveCraft.id(
            "textures/entity/veiled_stinkhorn/veiled_stinkhorn.png");

    /** Render state -- the shared plant fields cover everything we read. */
    public static class State extends RootedPlantRenderState {
    }

    public VeiledStinkhornRenderer(final EntityRendererProvider.Context context) {
        // 0.4 is the shadow radius.
        super(context, new VeiledStinkhornModel(context.bakeLayer(LAYER)), 0.4F);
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
