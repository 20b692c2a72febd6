package com.weltatix.primitivecraft.client.r12.ground;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.r12.ground.GroundCritter;
import com.weltatix.primitivecraft.entity.r12.ground.GroundKind;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;

/**
 * One renderer for every ground critter.
 *
 * <p>The per-kind data is the mesh layer, the textures and the defence posture; the model does
 * the rest.
 */
public class GroundCritterRenderer
    extends MobRenderer<GroundCritter, GroundCritterRenderer.State, GroundCritterModel> {

  private final GroundKind kind;
  private final Identifier[] textures;

  /** The animation inputs, copied here because the entity cannot be reached from deep in render. */
  public static class State extends LivingEntityRenderState {
    public int variant;
    public float hide;
    public float alert;
    public boolean tailless;
    /** Only the dung beetle uses this; it is its whole model. */
    public int beetles = 4;
  }

  public static ModelLayerLocation layer(GroundKind kind) {
    // The layer id is the kind's id, so it must match the one GroundClient registers with the
    // mesh.
    return new ModelLayerLocation(PrimitiveCraft.id(kind.id), "main");
  }

  public GroundCritterRenderer(EntityRendererProvider.Context context, GroundKind kind) {
    // Shadow radius follows the width, capped at 0.4
    super(context, new GroundCritterModel(context.bakeLayer(layer(kind)), kind),
          Math.min(0.4f, kind.width * 0.55f));
    this.kind = kind;

    String[] variants = kind.variants();
    textures = new Identifier[variants.length];
    for (int i = 0; i < variants.length; i++) {
      // An empty variant name maps to the bare kind id, so the default texture has no suffix.
      String name = variants[i].isEmpty() ? kind.id : kind.id + "_" + variants[i];
      textures[i] = PrimitiveCraft.id("textures/entity/r12_ground/" + name + ".png");
    }
  }

  @Override
  public State createRenderState() { return new State(); }

  @Override
  public Identifier getTextureLocation(State state) {
    // Clamped rather than trusted, so an out-of-range variant still finds a texture
    return textures[Math.max(0, Math.min(textures.length - 1, state.variant))];
  }

  @Override
  protected void setupRotations(State state, PoseStack poseStack, float bodyRot, float entityScale) {
    super.setupRotations(state, poseStack, bodyRot, entityScale);
    // A burrower sinks into the ground rather than folding
    if (kind.defence == GroundKind.Defence.BURROW && state.hide > 0f) {
      // The sink depth is the kind's height plus 0.12, so at full hide even the top of the body
      // ends up below ground.
      poseStack.translate(0f, -state.hide * (kind.height + 0.12f), 0f);
    }
  }

  @Override
  protected float getShadowRadius(State state) {
    // No shadow under something that is mostly underground
    if (kind.defence == GroundKind.Defence.BURROW && state.hide > 0.4f) return 0f;
    return super.getShadowRadius(state);
  }

  @Override
  public void extractRenderState(GroundCritter entity, State state, float partialTicks) {
    super.extractRenderState(entity, state, partialTicks);
    state.variant = entity.getVariant();
    state.hide = entity.getHideAnim(partialTicks);
    state.alert = entity.getAlertAnim(partialTicks);
    state.tailless = entity.isTailless();
    state.beetles = entity.beetleCount();
  }
}
