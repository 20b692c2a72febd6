/*
 * Gives NeoForge the bog gulper's renderer factory and the geometry for its model layer, the
 * second being what the renderer bakes when the first is invoked.
 */
package com.weltatix.primitivecraft.client.wild;

import com.weltatix.primitivecraft.client.model.BogGulperModel;
import com.weltatix.primitivecraft.registry.wild.BogGulperModule;

import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/**
 * Client wiring for the bog gulper (renderer + layers).
 */
public final class BogGulperClient {
  public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
    event.registerEntityRenderer(BogGulperModule.TYPE.get(), BogGulperRenderer::new);
  }

  public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
    event.registerLayerDefinition(BogGulperRenderer.LAYER, BogGulperModel::createBodyLayer);
  }

  /**
   * The class holds only static event handlers, and the private constructor keeps it from being
   * instantiated.
   */
  private BogGulperClient() {
  }
}
