package com.weltatix.primitivecraft.client.wild;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.client.model.GiantLeechModel;
import com.weltatix.primitivecraft.entity.wild.GiantLeech;
import com.weltatix.primitivecraft.entity.wild.GiantLeechBody;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;

/**
 * Renders the giant leech. The spine is posed by {@link GiantLeechBody#frames} from the entity's body tracker,
 * written into the segment buffer each frame.
 */
public class GiantLeechRenderer extends MobRenderer<GiantLeech, GiantLeechRenderer.State, GiantLeechModel> {
  public static final ModelLayerLocation LAYER =
      new ModelLayerLocation(PrimitiveCraft.id("giant_leech"), "main");
  private static final Identifier TEXTURE =
      PrimitiveCraft.id("textures/entity/giant_leech/giant_leech.png");

  /** Ticks per breathing loop. */
  private static final float BREATH_TICKS = 80.0F;
  /** How much thicker a full leech is than an empty one. */
  private static final float FULL_SWELL = 0.4F;

  public GiantLeechRenderer(EntityRendererProvider.Context context) {
    // The last argument is the shadow radius.
    super(context, new GiantLeechModel(context.bakeLayer(LAYER)), 0.3F);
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
  public void extractRenderState(GiantLeech entity, State state, float partialTicks) {
    super.extractRenderState(entity, state, partialTicks);
    // The breathing loop runs 0..1 and wraps, one loop per BREATH_TICKS.
    state.idle = (state.ageInTicks % BREATH_TICKS) / BREATH_TICKS;
    // It swells as it feeds and thins again as it digests.
    state.girth = 1.0F + FULL_SWELL * entity.getFed();
    state.attached = entity.isAttached();
    // Swallowing bulges run down the body only while it drinks.
    state.pulse = state.attached ? 1.0F : 0.0F;

    GiantLeechBody.Tracker body = entity.body();
    // idle has to be set before this call because it is passed in. The spine is sampled at
    // partialTicks and written into state.segments in place.
    GiantLeechBody.frames(body.phase(partialTicks), body.amount(partialTicks), body.swim(partialTicks),
        body.swimPhase(partialTicks), entity.getRear(partialTicks), state.idle, state.segments);
  }

  /** The extracted form of one leech, plus its spine. */
  public static class State extends LivingEntityRenderState {
    /** Filled in place each frame: y, z and pitch of each of the eight joints. */
    public final float[] segments = new float[GiantLeechBody.STRIDE_OUT * 8];
    /** Breathing loop phase, 0..1. */
    public float idle;
    /** Body thickness, 1 when empty. */
    public float girth = 1.0F;
    /** Strength of the swallowing bulges, 0..1. */
    public float pulse;
    public boolean attached;
  }
}
