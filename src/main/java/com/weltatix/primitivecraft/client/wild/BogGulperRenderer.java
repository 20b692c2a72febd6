package com.weltatix.primitivecraft.client.wild;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.client.model.BogGulperModel;
import com.weltatix.primitivecraft.entity.plant.BogGulper;
import com.weltatix.primitivecraft.entity.plant.RootedPlant;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.AABB;

/**
 * Renders the bog gulper through the shared rooted-plant pipeline ({@link RootedPlantRenderer}). The texture swaps
 * to the full belly once it has something in its throat.
 */
public class BogGulperRenderer
    extends RootedPlantRenderer<BogGulper, BogGulperRenderer.State, BogGulperModel> {

  public static final ModelLayerLocation LAYER =
      new ModelLayerLocation(PrimitiveCraft.id("bog_gulper"), "main");
  /** Idle: empty throat. */
  private static final Identifier TEXTURE =
      PrimitiveCraft.id("textures/entity/bog_gulper/bog_gulper.png");
  /** Full throat: swapped in once it has something inside. */
  private static final Identifier TEXTURE_FULL =
      PrimitiveCraft.id("textures/entity/bog_gulper/bog_gulper_full.png");

  /** The extracted form of one gulper: the shared pose state and the water depth beneath it. */
  public static class State extends RootedPlantRenderState {
    /** Water depth at the plant's block position. */
    public int waterDepth = BogGulperModel.defaultDepth();
  }

  public BogGulperRenderer(EntityRendererProvider.Context context) {
    // A zero shadow radius means this plant casts no shadow.
    super(context, new BogGulperModel(context.bakeLayer(LAYER)), 0.0F);
  }

  @Override
  public State createRenderState() {
    return new State();
  }

  @Override
  public void extractRenderState(BogGulper gulper, State state, float partialTicks) {
    super.extractRenderState(gulper, state, partialTicks);
    // Depth is read live from the level, so the model follows water that rises or drains.
    state.waterDepth = BogGulper.waterDepth(gulper.level(), gulper.blockPosition());
  }

  @Override
  public Identifier getTextureLocation(State state) {
    // A strike only shows the full belly from its third tick on, when the catch is taken to be
    // inside.
    boolean hasCatch = state.plantState == RootedPlant.State.HOLDING
        || state.plantState == RootedPlant.State.DIGESTING
        || (state.plantState == RootedPlant.State.STRIKE && state.stateTime >= 3.0F);
    return hasCatch ? TEXTURE_FULL : TEXTURE;
  }

  @Override
  protected AABB getBoundingBoxForCulling(BogGulper entity) {
    // Room for the sideways sway and the upward reach.
    return super.getBoundingBoxForCulling(entity).inflate(1.4, 0.0, 1.4)
        .expandTowards(0.0, 7.0, 0.0);
  }
}
