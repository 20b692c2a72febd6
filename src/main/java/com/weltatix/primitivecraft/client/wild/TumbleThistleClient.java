/*
 * Hooks the tumble thistle into client rendering through two NeoForge setup events: one binds the
 * entity type to its renderer, and the other supplies model geometry under the key that the
 * renderer bakes in its constructor.
 */
package com.weltatix.primitivecraft.client.wild;

import com.weltatix.primitivecraft.client.model.TumbleThistleModel;
import com.weltatix.primitivecraft.registry.wild.TumbleThistleModule;

import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/** Client-side wiring for the thistle — behavior lives in {@link TumbleThistleRenderer}. */
public final class TumbleThistleClient {
    public static void registerRenderers(final EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(TumbleThistleModule.TYPE.get(), TumbleThistleRenderer::new);
    }

    public static void registerLayers(final EntityRenderersEvent.RegisterLayerDefinitions event) {
        // TumbleThistleRenderer.LAYER must be registered here, or context.bakeLayer(LAYER) in the
        // renderer's constructor finds no definition.
        event.registerLayerDefinition(TumbleThistleRenderer.LAYER, TumbleThistleModel::createBodyLayer);
    }

    private TumbleThistleClient() {
    }
}
