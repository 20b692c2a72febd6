/*
 * Registers the dewlash renderer factory and its model layer with NeoForge, and the renderer bakes
 * that layer when it is built.
 */
package com.weltatix.primitivecraft.client.wild;

import com.weltatix.primitivecraft.client.model.DewlashModel;
import com.weltatix.primitivecraft.registry.wild.DewlashModule;

import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/**
 * Client wiring for the dewlash (renderers + layers).
 */
public final class DewlashClient {
  public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
    event.registerEntityRenderer(DewlashModule.TYPE.get(), DewlashRenderer::new);
  }

  public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
    // The key must match DewlashRenderer.LAYER, which its constructor bakes, or the renderer
    // cannot be created.
    event.registerLayerDefinition(DewlashRenderer.LAYER, DewlashModel::createBodyLayer);
  }

  private DewlashClient() {
  }
}
