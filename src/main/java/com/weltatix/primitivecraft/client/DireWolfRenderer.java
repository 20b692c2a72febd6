/*
 * Draws the dire wolf by reusing the ice-age dog's model layers, render state and extraction,
 * changing only the textures, an overall 1.15 scale and the wet tint. Each frame,
 * extractRenderState fills a DogRenderState from the entity. The base renderer then picks the
 * adult or pup model and texture from isBaby and applies scale and the tint.
 */
package com.weltatix.primitivecraft.client;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.client.model.IceAgeDogModel;
import com.weltatix.primitivecraft.entity.herd.DireWolf;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.AgeableMobRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;

/** Renders the dire wolf with the ice-age dog model scaled up, using IceAgeDogRenderer's extraction. */
public class DireWolfRenderer extends AgeableMobRenderer<DireWolf, DogRenderState, IceAgeDogModel> {
    private static final Identifier TEXTURE =
            PrimitiveCraft.id("textures/entity/ice_age_dog/dire_wolf.png");
    private static final Identifier PUP_TEXTURE =
            PrimitiveCraft.id("textures/entity/ice_age_dog/dire_wolf_pup.png");

    public DireWolfRenderer(EntityRendererProvider.Context context) {
        // Both models bake the dog's layer locations, so this renderer needs no layers of its own;
        // 0.6 is the shadow radius.
        super(
                context,
                new IceAgeDogModel(context.bakeLayer(IceAgeDogRenderer.LAYER)),
                new IceAgeDogModel(context.bakeLayer(IceAgeDogRenderer.PUP_LAYER)),
                0.6f);
    }

    @Override
    public DogRenderState createRenderState() {
        return new DogRenderState();
    }

    @Override
    public Identifier getTextureLocation(DogRenderState state) {
        return state.isBaby ? PUP_TEXTURE : TEXTURE;
    }

    /**
     * Uniform 1.15 on all three axes keeps the dog model's proportions while making it larger.
     */
    @Override
    protected void scale(DogRenderState state, PoseStack poseStack) {
        poseStack.scale(1.15f, 1.15f, 1.15f);
    }

    /**
     * Multiplies red, green and blue by wetShade at full alpha: at the default 1.0 the texture is
     * untouched, and at 0.7 each channel is drawn at 70 percent.
     */
    @Override
    protected int getModelTint(DogRenderState state) {
        return ARGB.colorFromFloat(1.0f, state.wetShade, state.wetShade, state.wetShade);
    }

    @Override
    public void extractRenderState(DireWolf entity, DogRenderState state, float partialTick) {
        // The base living fields are filled first; the shared dog extraction then adds the canine
        // fields, so the dire wolf animates exactly like the other dogs.
        super.extractRenderState(entity, state, partialTick);
        IceAgeDogRenderer.extractDog(entity, state, partialTick);
    }
}
