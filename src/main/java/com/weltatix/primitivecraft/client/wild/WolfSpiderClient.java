/*
 * Hooks the adult wolf spider and the spiderling into client rendering through two NeoForge setup
 * events. Each entity type gets its own renderer and its own layer key. Both layers are built by
 * WolfSpiderModel, from two different body definitions.
 */
package com.weltatix.primitivecraft.client.wild;

import com.weltatix.primitivecraft.client.model.WolfSpiderModel;
import com.weltatix.primitivecraft.registry.wild.WolfSpiderModule;

import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/** Client-side wiring for the wolf spider + spiderling — all behavior lives in the renderers. */
public final class WolfSpiderClient {
    public static void registerRenderers(final EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(WolfSpiderModule.TYPE.get(), WolfSpiderRenderer::new);
        // Spiderlings are a separate entity type with a separate renderer, although that renderer
        // reuses the adult's State class.
        event.registerEntityRenderer(WolfSpiderModule.SPIDERLING.get(), WolfSpiderlingRenderer::new);
    }

    public static void registerLayers(final EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(WolfSpiderRenderer.LAYER, WolfSpiderModel::createBodyLayer);
        // Both keys must be registered here, because each renderer bakes its own layer in its
        // constructor; the spiderling layer takes the smaller createSpiderlingLayer geometry.
        event.registerLayerDefinition(WolfSpiderlingRenderer.LAYER, WolfSpiderModel::createSpiderlingLayer);
    }

    private WolfSpiderClient() {
    }
}
