package com.weltatix.primitivecraft.client.wild;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.client.model.LashbriarModel;
import com.weltatix.primitivecraft.entity.plant.Lashbriar;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

/**
 * Renders the lashbriar through the shared rooted-plant pipeline ({@link RootedPlantRenderer}), adding the lash
 * aim and the regrowth of each cane.
 */
public class LashbriarRenderer
    extends RootedPlantRenderer<Lashbriar, LashbriarRenderer.State, LashbriarModel> {

  public static final ModelLayerLocation LAYER =
      new ModelLayerLocation(PrimitiveCraft.id("lashbriar"), "main");
  /**
   * One texture for every growth stage; only the model reacts to growth.
   */
  private static final Identifier TEXTURE =
      PrimitiveCraft.id("textures/entity/lashbriar/lashbriar.png");

  /** The extracted form of one lashbriar: the common rooted-plant state plus aim and cane growth. */
  public static class State extends RootedPlantRenderState {
    /**
     * The lash aim relative to the plant's facing (radians), kept in the active cane's quarter so it is
     * comparable to that cane's rest yaw.
     */
    public float aimRel;
    /** Growth of each cane, 0 cut back to 1 fully grown. */
    public final float[] growth = new float[Lashbriar.CANES];
  }

  public LashbriarRenderer(EntityRendererProvider.Context context) {
    // The last argument is the shadow radius.
    super(context, new LashbriarModel(context.bakeLayer(LAYER)), 0.5F);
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
  public void extractRenderState(Lashbriar plant, State state, float partialTicks) {
    super.extractRenderState(plant, state, partialTicks);
    // The aim is a world yaw clamped to the active cane's arc (its heading ±45°). Taken as an offset
    // from that heading and added to the cane's quarter (45° + 90° per cane) it stays on the same side of
    // the wrap as the mesh's rest yaws, which run 0..2π.
    int cane = plant.activeCane();
    // wrapDegrees brings the difference into -180..180, so a heading near the 0/360 seam still
    // gives a small offset: aim 350 with heading 10 gives -20.
    float offset = Mth.wrapDegrees(plant.getAim() - plant.caneHeading(cane));
    // Cane 0 with offset -20 gives (45 - 20)° = 25°, about 0.436 rad; cane 2 with the same offset
    // gives 205°.
    state.aimRel = (45.0F + 90.0F * cane + offset) * Mth.DEG_TO_RAD;
    // Every cane is rewritten each frame, so no growth value is left over from an earlier plant
    // drawn with this state.
    for (int i = 0; i < Lashbriar.CANES; i++) {
      state.growth[i] = plant.getCaneGrowth(i);
    }
  }
}
