/*
 * Renders the musk ox as a body plus a separate coat layer, each with adult and calf variants
 * chosen by the baby flag. extractRenderState fills a State with gait, shear status, the coat's
 * dye colour, and graze and guard animation amounts. CoatLayer then reads only that state: it
 * draws nothing once the animal is sheared, and otherwise tints the coat texture by coatColor.
 */
package com.weltatix.primitivecraft.client;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.client.model.MuskOxModel;
import com.weltatix.primitivecraft.entity.herd.MuskOx;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.AgeableMobRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.Identifier;

/** Adult + calf, with a coat layer tinted through {@code state.coatColor} and
 * submitted only when unsheared. */
public class MuskOxRenderer
        extends AgeableMobRenderer<MuskOx, MuskOxRenderer.State, MuskOxModel> {

    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            PrimitiveCraft.id("musk_ox"), "main");
    public static final ModelLayerLocation CALF_LAYER = new ModelLayerLocation(
            PrimitiveCraft.id("musk_ox_calf"), "main");
    public static final ModelLayerLocation COAT_LAYER = new ModelLayerLocation(
            PrimitiveCraft.id("musk_ox"), "coat");
    public static final ModelLayerLocation CALF_COAT_LAYER = new ModelLayerLocation(
            PrimitiveCraft.id("musk_ox_calf"), "coat");
    private static final Identifier TEXTURE = PrimitiveCraft.id("textures/entity/musk_ox/musk_ox.png");
    private static final Identifier CALF_TEXTURE = PrimitiveCraft.id("textures/entity/musk_ox/musk_ox_calf.png");
    private static final Identifier COAT_TEXTURE = PrimitiveCraft.id("textures/entity/musk_ox/musk_ox_coat.png");

    /**
     * Extends HerdRenderState, which supplies readGait. coatColor starts at -1, opaque white, so
     * an unfilled state would draw the coat untinted.
     */
    public static class State extends HerdRenderState {
        public boolean sheared;
        public int coatColor = -1;
        public float graze;
        public float guard;
    }

    public MuskOxRenderer(EntityRendererProvider.Context context) {
        super(context,
                new MuskOxModel(context.bakeLayer(LAYER)),
                new MuskOxModel(context.bakeLayer(CALF_LAYER)),
                0.7F);
        // The layer bakes its own coat models from the same model set, so COAT_LAYER and
        // CALF_COAT_LAYER need layer definitions alongside the body ones.
        this.addLayer(new CoatLayer(this, context.getModelSet()));
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public Identifier getTextureLocation(State state) {
        return state.isBaby ? CALF_TEXTURE : TEXTURE;
    }

    @Override
    public void extractRenderState(MuskOx entity, State state,
                                   float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        state.readGait(entity, partialTicks);
        state.sheared = entity.isSheared();
        // The colour is copied even when the animal is sheared, and CoatLayer ignores it in that
        // case.
        state.coatColor = entity.getColor().getTextureDiffuseColor();
        // graze uses the entity's head-eat scale, interpolated by partialTicks.
        state.graze = entity.getHeadEatPositionScale(partialTicks);
        state.guard = entity.getGuardAnim(partialTicks);
    }

    /** The dye-tinted coat layer. */
    static class CoatLayer extends RenderLayer<State, MuskOxModel> {
        private final MuskOxModel adult;
        private final MuskOxModel calf;

        CoatLayer(RenderLayerParent<State, MuskOxModel> parent, EntityModelSet models) {
            super(parent);
            // Coat models are kept apart from the body models so the coat can be hidden or tinted
            // without touching the body texture.
            this.adult = new MuskOxModel(models.bakeLayer(COAT_LAYER));
            this.calf = new MuskOxModel(models.bakeLayer(CALF_COAT_LAYER));
        }

        @Override
        public void submit(PoseStack poseStack, SubmitNodeCollector collector, int light,
                           State state, float yRot, float xRot) {
            // Sheared animals submit no coat, leaving only the body texture visible.
            if (!state.sheared) {
                coloredCutoutModelCopyLayerRender(state.isBaby ? calf : adult, COAT_TEXTURE,
                        poseStack, collector, light, state, state.coatColor,
                        state.isBaby ? 1 : 0);
            }
        }
    }
}
