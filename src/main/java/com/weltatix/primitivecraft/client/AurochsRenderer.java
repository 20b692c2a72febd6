/*
 * Renders the aurochs with separate adult and calf models and picks one of three textures. Each
 * frame, extractRenderState copies sex, gait and the anger and butt animation values from the
 * entity into a State, which the model and the texture lookup then read.
 */
package com.weltatix.primitivecraft.client;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.client.model.AurochsModel;
import com.weltatix.primitivecraft.entity.herd.Aurochs;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.AgeableMobRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.Identifier;

public class AurochsRenderer extends AgeableMobRenderer<Aurochs, AurochsRenderer.State, AurochsModel> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(PrimitiveCraft.id("aurochs"), "main");
    public static final ModelLayerLocation CALF_LAYER = new ModelLayerLocation(PrimitiveCraft.id("aurochs_calf"), "main");

    private static final Identifier BULL = PrimitiveCraft.id("textures/entity/aurochs/aurochs_bull.png");
    private static final Identifier COW = PrimitiveCraft.id("textures/entity/aurochs/aurochs_cow.png");
    private static final Identifier CALF = PrimitiveCraft.id("textures/entity/aurochs/aurochs_calf.png");

    /**
     * Extends the shared herd state with the values this species animates; bull selects the adult
     * texture.
     */
    public static class State extends HerdRenderState {
        public boolean bull;
        public float anger;
        public float butt;
    }

    public AurochsRenderer(EntityRendererProvider.Context context) {
        // Both models are baked from LAYER and CALF_LAYER, which must already be registered; 0.8
        // is the shadow radius.
        super(context, new AurochsModel(context.bakeLayer(LAYER)), new AurochsModel(context.bakeLayer(CALF_LAYER)), 0.8f);
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public Identifier getTextureLocation(State state) {
        // A calf always gets the calf texture, whatever its sex.
        return state.isBaby ? CALF : state.bull ? BULL : COW;
    }

    @Override
    public void extractRenderState(Aurochs entity, State state, float partialTicks) {
        // Runs the parent copy first, so the age and base fields are set before the species
        // fields.
        super.extractRenderState(entity, state, partialTicks);
        state.readGait(entity, partialTicks);
        state.bull = entity.isBull();
        state.anger = entity.getAngerAnim(partialTicks);
        state.butt = entity.getButtAnim(partialTicks);
    }
}
