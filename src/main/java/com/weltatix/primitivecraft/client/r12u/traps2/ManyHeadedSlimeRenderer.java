package com.weltatix.primitivecraft.client.r12u.traps2;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.client.wild.RootedPlantRenderState;
import com.weltatix.primitivecraft.client.wild.RootedPlantRenderer;
import com.weltatix.primitivecraft.entity.r12u.traps2.ManyHeadedSlime;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.Identifier;

/**
 * Client renderer for {@link ManyHeadedSlime}.
 *
 * <p>
 * Uses the {@link RootedPlantRenderState} baseline plus an {@code int size}
 * field, extracted per-frame from the entity in {@link #extractRenderState}.
 * The body and shadow scale with that size.
 * </p>
 */
public class ManyHeadedSlimeRenderer
        extends RootedPlantRenderer<ManyHeadedSlime, ManyHeadedSlimeRenderer.State, ManyHeadedSlimeModel> {

    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            PrimitiveCraft.id("many_headed_slime"), "main");

    private static final Identifier TEXTURE = PrimitiveCraft.id(
            "textures/entity/many_headed_slime/many_headed_slime.png");

    /**
     * Render state: the shared plant fields plus the slime size the model
     * scales to.
     */
    public static class State extends RootedPlantRenderState {
        /**
         * Default 2 is the authored scale, which matters until extractRenderState copies the real
         * size.
         */
        public int size = 2;
    }

    public ManyHeadedSlimeRenderer(final EntityRendererProvider.Context context) {
        super(context, new ManyHeadedSlimeModel(context.bakeLayer(LAYER)), 0.5F);
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(final ManyHeadedSlime slime, final State state,
            final float partialTicks) {
        super.extractRenderState(slime, state, partialTicks);
        // Read every frame, so a size change on the entity shows without rebuilding the renderer.
        state.size = slime.getSize();
    }

    // Grow the whole silhouette with the slime's size; size 2 renders the
    // model at its authored scale.
    @Override
    protected void scale(final State state, final PoseStack poseStack) {
        // Example: size 4 gives a scale of 2. Size 0 would collapse the model to nothing.
        float s = state.size / 2.0F;
        poseStack.scale(s, s, s);
    }

    // Shadow grows with the slime's size.
    @Override
    protected float getShadowRadius(final State state) {
        // Overrides the 0.5 passed to the constructor; size 2 gives 0.6.
        return state.size * 0.3F;
    }

    @Override
    public Identifier getTextureLocation(final State state) {
        return TEXTURE;
    }
}
