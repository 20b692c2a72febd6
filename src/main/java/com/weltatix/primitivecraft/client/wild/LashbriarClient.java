package com.weltatix.primitivecraft.client.wild;

import com.weltatix.primitivecraft.client.model.LashbriarModel;
import com.weltatix.primitivecraft.registry.wild.LashbriarModule;

import net.minecraft.client.renderer.entity.NoopRenderer;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/**
 * Client wiring for the lashbriar (renderers + layers, and the invisible whip hurtbox).
 */
public final class LashbriarClient {
  /**
   * The whip is only a hurtbox along the lashing cane, so it gets a NoopRenderer: it draws nothing
   * but still has a renderer for its type.
   */
  public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
    // The plant and its whip are separate entity types, so each needs its own renderer entry.
    event.registerEntityRenderer(LashbriarModule.TYPE.get(), LashbriarRenderer::new);
    event.registerEntityRenderer(LashbriarModule.WHIP.get(), NoopRenderer::new);
  }

  /**
   * Supplies the baked body layer that the renderer's constructor looks up.
   */
  public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
    // Only one layer is registered, because this renderer bakes no baby model.
    event.registerLayerDefinition(LashbriarRenderer.LAYER, LashbriarModel::createBodyLayer);
  }

  /**
   * Holds only static hooks, so it is never instantiated.
   */
  private LashbriarClient() {
  }
}
