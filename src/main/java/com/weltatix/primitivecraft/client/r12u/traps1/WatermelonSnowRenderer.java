/*
 * Binds WatermelonSnowModel, baked from the layer at LAYER, to the WatermelonSnow entity through
 * the shared rooted-plant renderer, with a render state that adds nothing to the inherited plant
 * fields. The model's setupAnim reads those fields to bob the pan, show the crust and shrink the
 * bloom. Culling uses a horizontally widened box so the outreaching parts stay drawn.
 */
package com.weltatix.primitivecraft.client.r12u.traps1;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.client.wild.RootedPlantRenderState;
import com.weltatix.primitivecraft.client.wild.RootedPlantRenderer;
import com.weltatix.primitivecraft.entity.r12u.traps1.WatermelonSnow;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.AABB;

/**
 * The plump watermelon bloom.
 *
 * <p>
 * Casts no shadow (radius 0).
 */
public class WatermelonSnowRenderer
        extends RootedPlantRenderer<WatermelonSnow, WatermelonSnowRenderer.State, WatermelonSnowModel> {

    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            PrimitiveCraft.id("watermelon_snow"), "main");

    private static final Identifier TEXTURE = PrimitiveCraft.id(
            "textures/entity/r12u_traps1/watermelon_snow.png");

    public static class State extends RootedPlantRenderState {
    }

    public WatermelonSnowRenderer(final EntityRendererProvider.Context context) {
        // A shadow radius of 0.0 turns the shadow off; LAYER must have a registered definition for
        // bakeLayer to build the model.
        super(context, new WatermelonSnowModel(context.bakeLayer(LAYER)), 0.0F);
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    // The bloom and its pan reach out past the hitbox horizontally.
    @Override
    protected AABB getBoundingBoxForCulling(final WatermelonSnow bloom) {
        // Each side grows by 0.8 along x and z, so a 1-block-wide hitbox culls as 2.6 wide while
        // its height stays the same.
        return bloom.getBoundingBox().inflate(0.8, 0.0, 0.8);
    }

    @Override
    public Identifier getTextureLocation(final State state) {
        return TEXTURE;
    }
}
