/*
 * Draws spiderlings with a WolfSpiderModel baked from their own smaller layer, reusing
 * WolfSpiderRenderer.State so that the same model code can animate both sizes. extractRenderState
 * fills only gait, hunt and brood. The remaining State fields stay at 0, and this renderer adds no
 * eyeshine layer and applies no den offset.
 */
package com.weltatix.primitivecraft.client.wild;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.client.model.WolfSpiderModel;
import com.weltatix.primitivecraft.entity.wild.WolfSpiderling;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.Identifier;

/** Spiderlings: the wolf spider model on its own small layer, driven by the same gait values. */
public class WolfSpiderlingRenderer extends MobRenderer<WolfSpiderling, WolfSpiderRenderer.State, WolfSpiderModel> {
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(PrimitiveCraft.id("wolf_spiderling"), "main");
    private static final Identifier TEXTURE =
            PrimitiveCraft.id("textures/entity/wolf_spider/wolf_spiderling.png");

    public WolfSpiderlingRenderer(final EntityRendererProvider.Context context) {
        // Shadow radius is 0.2, against 0.8 for the adult.
        super(context, new WolfSpiderModel(context.bakeLayer(LAYER)), 0.2F);
    }

    @Override
    public WolfSpiderRenderer.State createRenderState() {
        return new WolfSpiderRenderer.State();
    }

    @Override
    public Identifier getTextureLocation(final WolfSpiderRenderer.State state) {
        return TEXTURE;
    }

    protected float getFlipDegrees() {
        return 180F;
    }

    @Override
    public void extractRenderState(
            final WolfSpiderling entity, final WolfSpiderRenderer.State state, final float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        state.phase = entity.gait().phase(partialTicks);
        state.amount = entity.gait().amount(partialTicks);
        state.run = entity.gait().run(partialTicks);
        // An aggressive spiderling counts as fully hunting.
        state.hunt = entity.isAggressive() ? 1F : 0F;
        // Spiderlings always report a brood of 0.
        state.brood = 0;
    }
}
