package com.weltatix.primitivecraft.client.wild;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.client.model.AdderModel;
import com.weltatix.primitivecraft.entity.wild.Adder;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;

/**
 * Renders the adder. The body follows the entity's trail, sampled into the segment buffer each frame.
 */
public class AdderRenderer extends MobRenderer<Adder, AdderRenderer.State, AdderModel> {
  public static final ModelLayerLocation LAYER =
      new ModelLayerLocation(PrimitiveCraft.id("adder"), "main");

  /** Grey and brown morphs, indexed by the entity's morph. */
  private static final Identifier[] TEXTURES = {
      PrimitiveCraft.id("textures/entity/adder/adder_grey.png"),
      PrimitiveCraft.id("textures/entity/adder/adder_brown.png")
  };

  public AdderRenderer(EntityRendererProvider.Context context) {
    // The last argument is the shadow radius.
    super(context, new AdderModel(context.bakeLayer(LAYER)), 0.45F);
  }

  @Override
  public State createRenderState() {
    return new State();
  }

  @Override
  public Identifier getTextureLocation(State state) {
    // The morph indexes this two-entry table directly, so a morph outside 0..1 throws here.
    return TEXTURES[state.morph];
  }

  /**
   * Dying adders roll a half turn instead of the usual sideways tip.
   */
  protected float getFlipDegrees() {
    return 180.0F;
  }

  @Override
  protected AABB getBoundingBoxForCulling(Adder entity) {
    // Inflated so the head and trailing body stay visible beyond the base box.
    return super.getBoundingBoxForCulling(entity).inflate(1.4, 0.6, 1.4);
  }

  @Override
  public void extractRenderState(Adder entity, State state, float partialTicks) {
    // The base state, including bodyRot, must be extracted first because the trail sampling below
    // reads it.
    super.extractRenderState(entity, state, partialTicks);
    state.morph = entity.getMorph();
    state.tongue = entity.getTongueAnim(partialTicks);

    // Zero means no strike, and both the strike arc and the jaw then stay at rest.
    float progress = entity.getStrikeProgress(partialTicks);
    // The strike arcs out and back; the jaw peaks early in the lunge and is shut again past its midpoint.
    float strike = progress > 0.0F ? Mth.sin(Mth.PI * progress) : 0.0F;
    // The jaw is a tent over progress 0..0.6, peaking at 0.3: progress 0.15 gives 0.5, and from
    // 0.6 on it stays shut at 0.
    state.jaw = progress > 0.0F ? Mth.clamp(1.0F - Math.abs(2.0F * progress - 0.6F) / 0.6F, 0.0F, 1.0F) : 0.0F;

    // Sample the trail at the interpolated position.
    entity.trail().frames(
        Mth.lerp(partialTicks, entity.xo, entity.getX()),
        Mth.lerp(partialTicks, entity.yo, entity.getY()),
        Mth.lerp(partialTicks, entity.zo, entity.getZ()),
        state.bodyRot, partialTicks, entity.getRearAnim(partialTicks), strike, state.segments);
  }

  /** The extracted form of one adder, plus its body segments. */
  public static class State extends LivingEntityRenderState {
    /**
     * Filled in place by the trail each frame; the entity's trail decides how the 96 floats are
     * laid out.
     */
    public final float[] segments = new float[96];
    public int morph;
    public float tongue;
    /** Jaw opening, 0 shut to 1 fully open. */
    public float jaw;
  }
}
