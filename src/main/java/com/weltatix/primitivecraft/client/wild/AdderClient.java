/*
 * Connects the adder to two NeoForge client registration events: one maps the entity type to its
 * renderer factory, the other supplies the model geometry that the renderer bakes in its
 * constructor.
 */
package com.weltatix.primitivecraft.client.wild;

import com.weltatix.primitivecraft.client.model.AdderModel;
import com.weltatix.primitivecraft.registry.wild.AdderModule;

import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/**
 * Client wiring for the adder: renderer and layer registration.
 */
public final class AdderClient {
  public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
    event.registerEntityRenderer(AdderModule.TYPE.get(), AdderRenderer::new);
  }

  public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
    // AdderRenderer bakes this LAYER when it is built, so without this definition the renderer
    // factory registered above cannot construct it.
    event.registerLayerDefinition(AdderRenderer.LAYER, AdderModel::createBodyLayer);
  }

  private AdderClient() {
  }
}
