/*
 * Draws the Snapjaw as a rooted plant. The shared base copies the plant's state machine, and this
 * class adds the trap's turn at the partial tick. Babies are shrunk through the scale hook rather
 * than a separate model, and all ages share one texture.
 */
package com.weltatix.primitivecraft.client.wild;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.client.model.SnapjawModel;
import com.weltatix.primitivecraft.entity.plant.Snapjaw;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.Identifier;

public class SnapjawRenderer extends RootedPlantRenderer<Snapjaw, SnapjawRenderer.State, SnapjawModel> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(PrimitiveCraft.id("snapjaw"), "main");
    private static final Identifier TEXTURE = PrimitiveCraft.id("textures/entity/snapjaw/snapjaw.png");

    public static class State extends RootedPlantRenderState {
        public float trapTurn;
    }

    public SnapjawRenderer(EntityRendererProvider.Context context) {
        // 0.7F is the shadow radius; the renderer base scales the shadow for babies on its own.
        super(context, new SnapjawModel(context.bakeLayer(LAYER)), 0.7F);
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(Snapjaw snapjaw, State state, float partials) {
        super.extractRenderState(snapjaw, state, partials);
        // Sampled at the partial tick, so the trap turns smoothly between game ticks.
        state.trapTurn = snapjaw.getTrapTurn(partials);
    }

    /** Babies render at half size. */
    @Override
    protected void scale(State state, PoseStack pose) {
        // Adults are left at full size, since only the baby case touches the pose stack.
        if (state.isBaby) {
            pose.scale(0.5F, 0.5F, 0.5F);
        }
    }

    @Override
    public Identifier getTextureLocation(State state) {
        return TEXTURE;
    }
}
