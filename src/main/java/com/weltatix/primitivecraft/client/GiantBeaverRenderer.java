/*
 * Draws the giant beaver using separate adult and kit models and textures. Each frame,
 * extractRenderState copies the base state, the gait and the swim and gnaw animation values from
 * the entity. The model and texture are then chosen from that state.
 */
package com.weltatix.primitivecraft.client;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.client.model.GiantBeaverModel;
import com.weltatix.primitivecraft.entity.fauna.GiantBeaver;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.AgeableMobRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.Identifier;

public class GiantBeaverRenderer extends AgeableMobRenderer<GiantBeaver, GiantBeaverRenderer.State, GiantBeaverModel> {
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(PrimitiveCraft.id("giant_beaver"), "main");
    public static final ModelLayerLocation KIT_LAYER =
            new ModelLayerLocation(PrimitiveCraft.id("giant_beaver_kit"), "main");

    private static final Identifier TEXTURE =
            PrimitiveCraft.id("textures/entity/giant_beaver/giant_beaver.png");
    private static final Identifier KIT_TEXTURE =
            PrimitiveCraft.id("textures/entity/giant_beaver/giant_beaver_kit.png");

    /**
     * Adds the swim and gnaw animation values to the shared herd state that the beaver model
     * reads.
     */
    public static class State extends HerdRenderState {
        public float swim;
        public float gnaw;
    }

    public GiantBeaverRenderer(EntityRendererProvider.Context context) {
        // The adult model is baked from LAYER and the kit model from KIT_LAYER, and 0.6F is the
        // shadow radius.
        super(context, new GiantBeaverModel(context.bakeLayer(LAYER)),
                new GiantBeaverModel(context.bakeLayer(KIT_LAYER)), 0.6F);
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public Identifier getTextureLocation(State state) {
        // isBaby comes from the base state extraction, so a kit gets the kit texture and every
        // adult shares the single adult texture.
        return state.isBaby ? KIT_TEXTURE : TEXTURE;
    }

    @Override
    public void extractRenderState(GiantBeaver entity, State state, float partialTicks) {
        // super runs first so that isBaby and the other base fields are set before the gait and
        // the beaver-specific animation values are added.
        super.extractRenderState(entity, state, partialTicks);
        state.readGait(entity, partialTicks);
        state.swim = entity.getSwimAnim(partialTicks);
        state.gnaw = entity.getGnawAnim(partialTicks);
    }
}
