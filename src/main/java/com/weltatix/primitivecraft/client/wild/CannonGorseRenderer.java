/*
 * Draws the cannon gorse through the rooted-plant renderer, adding only a model baked from its own
 * layer key, a fixed texture and an empty state subclass. Extraction and posing are left wholly to
 * the parent.
 */
package com.weltatix.primitivecraft.client.wild;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.client.model.CannonGorseModel;
import com.weltatix.primitivecraft.entity.plant.CannonGorse;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.Identifier;

/**
 * Renders the cannon gorse through the shared rooted-plant pipeline ({@link RootedPlantRenderer}).
 */
public class CannonGorseRenderer
    extends RootedPlantRenderer<CannonGorse, CannonGorseRenderer.State, CannonGorseModel> {

  /**
   * CannonGorseClient registers the geometry under this key and the constructor bakes it, so the
   * two must refer to the same LAYER.
   */
  public static final ModelLayerLocation LAYER =
      new ModelLayerLocation(PrimitiveCraft.id("cannon_gorse"), "main");
  private static final Identifier TEXTURE =
      PrimitiveCraft.id("textures/entity/cannon_gorse/cannon_gorse.png");

  /** The cannon extracts exactly the common rooted-plant state. */
  public static class State extends RootedPlantRenderState {
  }

  public CannonGorseRenderer(EntityRendererProvider.Context context) {
    super(context, new CannonGorseModel(context.bakeLayer(LAYER)), 0.55F);
  }

  @Override
  public State createRenderState() {
    return new State();
  }

  /**
   * Unlike the bog gulper, no state field selects the texture, so every plant state draws the same
   * image.
   */
  @Override
  public Identifier getTextureLocation(State state) {
    return TEXTURE;
  }
}
