/*
 * Hooks the wood ant into client rendering through two NeoForge setup events: one binds the entity
 * type to its renderer, and the other registers the body geometry under the key that the renderer
 * bakes.
 */
package com.weltatix.primitivecraft.client.wild;

import com.weltatix.primitivecraft.client.model.WoodAntModel;
import com.weltatix.primitivecraft.registry.wild.WoodAntModule;

import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/** Client-side wiring for the wood ant — all behavior lives in {@link WoodAntRenderer}. */
public final class WoodAntClient {
    public static void registerRenderers(final EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(WoodAntModule.TYPE.get(), WoodAntRenderer::new);
    }

    public static void registerLayers(final EntityRenderersEvent.RegisterLayerDefinitions event) {
        // WoodAntRenderer's constructor bakes this LAYER, so it must be registered here.
        event.registerLayerDefinition(WoodAntRenderer.LAYER, WoodAntModel::createBodyLayer);
    }

    private WoodAntClient() {
    }
}
