/*
 * Hooks the Pit Maw into NeoForge's renderer events: one handler binds PitMawRenderer to the
 * entity type, the other supplies the body layer that renderer bakes.
 */
package com.weltatix.primitivecraft.client.wild;

import com.weltatix.primitivecraft.client.model.PitMawModel;
import com.weltatix.primitivecraft.registry.wild.PitMawModule;

import net.neoforged.neoforge.client.event.EntityRenderersEvent;

public final class PitMawClient {
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(PitMawModule.TYPE.get(), PitMawRenderer::new);
    }

    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(PitMawRenderer.LAYER, PitMawModel::createBodyLayer);
    }

    private PitMawClient() {}
}
