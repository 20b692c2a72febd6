package com.weltatix.primitivecraft.client.wild;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.client.model.BloodvineModel;
import com.weltatix.primitivecraft.entity.plant.Bloodvine;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.Identifier;

/**
 * Renders the bloodvine through the shared rooted-plant pipeline ({@link RootedPlantRenderer}); this class just
 * brings the model, texture and shadow size.
 */
public class BloodvineRenderer
    extends RootedPlantRenderer<Bloodvine, BloodvineRenderer.State, BloodvineModel> {

  public static final ModelLayerLocation LAYER =
      new ModelLayerLocation(PrimitiveCraft.id("bloodvine"), "main");
  private static final Identifier TEXTURE =
      PrimitiveCraft.id("textures/entity/bloodvine/bloodvine.png");

  /** The bloodvine extracts exactly the common rooted-plant state; no species-specific extras. */
  public static class State extends RootedPlantRenderState {
  }

  public BloodvineRenderer(EntityRendererProvider.Context context) {
    // The last argument is the shadow radius.
    super(context, new BloodvineModel(context.bakeLayer(LAYER)), 0.6F);
  }

  /**
   * Each frame's extracted state is a fresh species-specific instance.
   */
  @Override
  public State createRenderState() {
    return new State();
  }

  @Override
  public Identifier getTextureLocation(State state) {
    // A single texture is used whatever the plant's state.
    return TEXTURE;
  }
}
