/*
 * Draws an Oilbird with OilbirdModel baked from LAYER and one fixed texture. Each frame,
 * extractRenderState copies the entity's interpolated perch value and a 0-or-1 scream value into
 * the State this renderer creates, and the model then reads them.
 */
package com.weltatix.primitivecraft.client.r12u.depths;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.r12u.depths.Oilbird;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;

/**
 * Oilbird renderer. Passes the perch blend and scream flag to the model.
 */
public class OilbirdRenderer extends MobRenderer<Oilbird, OilbirdRenderer.State, OilbirdModel> {

    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(PrimitiveCraft.id("oilbird"), "main");
    private static final Identifier TEXTURE =
            PrimitiveCraft.id("textures/entity/oilbird/oilbird.png");

    public static class State extends LivingEntityRenderState {
        public float perch;   // 1 = perched, 0 = flying
        public float scream;  // 1 while screaming
    }

    public OilbirdRenderer(EntityRendererProvider.Context ctx) {
        // 0.3f is the shadow radius passed to MobRenderer.
        super(ctx, new OilbirdModel(ctx.bakeLayer(LAYER)), 0.3f);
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
    public void extractRenderState(Oilbird entity, State state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        // Passing partialTicks lets the perch value be interpolated between ticks, so the blend
        // moves smoothly.
        state.perch = entity.getPerchAnim(partialTicks);
        // The flag is stored as a float so the model can scale the gape by it directly.
        state.scream = entity.isScreaming() ? 1f : 0f;
    }
}
