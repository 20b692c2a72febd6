/*
 * Registers the giant leech's renderer factory and model layer definition with NeoForge, one per
 * client event, tying GiantLeechRenderer.LAYER to the geometry from GiantLeechModel.
 */
package com.weltatix.primitivecraft.client.wild;

import com.weltatix.primitivecraft.client.model.GiantLeechModel;
import com.weltatix.primitivecraft.registry.wild.GiantLeechModule;

import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/**
 * Client wiring for the giant leech (renderers + layers).
 */
public final class GiantLeechClient {
  public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
    event.registerEntityRenderer(GiantLeechModule.TYPE.get(), GiantLeechRenderer::new);
  }

  public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
    event.registerLayerDefinition(GiantLeechRenderer.LAYER, GiantLeechModel::createBodyLayer);
  }

  /**
   * The class is only a holder for static event handlers, and the private constructor keeps it
   * from being instantiated.
   */
  private GiantLeechClient() {
  }
}
