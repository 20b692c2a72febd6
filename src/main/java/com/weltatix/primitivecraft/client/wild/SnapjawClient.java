/*
 * Hooks the Snapjaw into NeoForge's renderer events: one handler binds SnapjawRenderer to the
 * entity type, the other supplies the body layer that renderer bakes.
 */
package com.weltatix.primitivecraft.client.wild;

import com.weltatix.primitivecraft.client.model.SnapjawModel;
import com.weltatix.primitivecraft.registry.wild.SnapjawModule;

import net.neoforged.neoforge.client.event.EntityRenderersEvent;

public final class SnapjawClient {
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(SnapjawModule.TYPE.get(), SnapjawRenderer::new);
    }

    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(SnapjawRenderer.LAYER, SnapjawModel::createBodyLayer);
    }

    private SnapjawClient() {}
}
