package com.weltatix.primitivecraft.client.wild;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.client.model.GluewortModel;
import com.weltatix.primitivecraft.entity.plant.Gluewort;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.Identifier;

/**
 * Renders the gluewort through the shared rooted-plant pipeline ({@link RootedPlantRenderer}); this class just
 * brings the model, texture and shadow size.
 */
public class GluewortRenderer
    extends RootedPlantRenderer<Gluewort, GluewortRenderer.State, GluewortModel> {

  /**
   * GluewortClient registers GluewortModel's body layer under this key, and the constructor bakes
   * it.
   */
  public static final ModelLayerLocation LAYER =
      new ModelLayerLocation(PrimitiveCraft.id("gluewort"), "main");
  /**
   * The path sits under the mod's namespace, beside the assassin bug's texture in
   * textures/entity/gluewort.
   */
  private static final Identifier TEXTURE =
      PrimitiveCraft.id("textures/entity/gluewort/gluewort.png");

  /** The gluewort extracts exactly the common rooted-plant state; no species-specific extras. */
  public static class State extends RootedPlantRenderState {
  }

  /**
   * The shadow radius is 0.6, larger than the assassin bug's 0.25.
   */
  public GluewortRenderer(EntityRendererProvider.Context context) {
    // The last argument is the shadow radius.
    super(context, new GluewortModel(context.bakeLayer(LAYER)), 0.6F);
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
