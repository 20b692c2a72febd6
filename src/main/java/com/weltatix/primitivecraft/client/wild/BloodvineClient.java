/*
 * Registers the bloodvine's renderer factory and its model layer, each in its own NeoForge event,
 * so both handlers must be subscribed for the plant to render.
 */
package com.weltatix.primitivecraft.client.wild;

import com.weltatix.primitivecraft.client.model.BloodvineModel;
import com.weltatix.primitivecraft.registry.wild.BloodvineModule;

import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/**
 * Client wiring for the bloodvine (renderers + layers).
 */
public final class BloodvineClient {
  public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
    event.registerEntityRenderer(BloodvineModule.TYPE.get(), BloodvineRenderer::new);
  }

  public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
    // BloodvineRenderer's constructor bakes this key, so the layer and the renderer factory have
    // to be registered under the same LAYER.
    event.registerLayerDefinition(BloodvineRenderer.LAYER, BloodvineModel::createBodyLayer);
  }

  private BloodvineClient() {
  }
}
