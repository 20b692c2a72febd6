/*
 * Registers the Noose Root's renderer and the body layer its model bakes. These are handlers for
 * NeoForge's two renderer events, and the layer must be registered before NooseRootRenderer's
 * constructor bakes it.
 */
package com.weltatix.primitivecraft.client.wild;

import com.weltatix.primitivecraft.client.model.NooseRootModel;
import com.weltatix.primitivecraft.registry.wild.NooseRootModule;

import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/** Client wiring for the Noose Root: its renderer and its model layer. */
public final class NooseRootClient {
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // TYPE.get() resolves the registered entity type, which is only available once
        // registration has run.
        event.registerEntityRenderer(NooseRootModule.TYPE.get(), NooseRootRenderer::new);
    }

    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(NooseRootRenderer.LAYER, NooseRootModel::createBodyLayer);
    }

    private NooseRootClient() {}
}
