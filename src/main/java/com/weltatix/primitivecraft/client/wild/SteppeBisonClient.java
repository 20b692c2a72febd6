/*
 * Hooks the steppe bison into NeoForge's renderer events: the renderer for the entity type and two
 * layer definitions, adult and calf, both of which SteppeBisonRenderer bakes in its constructor.
 */
package com.weltatix.primitivecraft.client.wild;

import com.weltatix.primitivecraft.client.model.SteppeBisonModel;
import com.weltatix.primitivecraft.registry.wild.SteppeBisonModule;

import net.neoforged.neoforge.client.event.EntityRenderersEvent;

public final class SteppeBisonClient {
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(SteppeBisonModule.TYPE.get(), SteppeBisonRenderer::new);
    }

    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(SteppeBisonRenderer.LAYER, SteppeBisonModel::createBodyLayer);
        // The calf has its own layer definition, so its geometry is built by createCalfLayer
        // rather than by scaling the adult.
        event.registerLayerDefinition(SteppeBisonRenderer.CALF_LAYER, SteppeBisonModel::createCalfLayer);
    }

    private SteppeBisonClient() {}
}
