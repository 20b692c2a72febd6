/*
 * Registers the renderer and the layer definition for three coal reptiles on the client only. Each
 * renderer constructor bakes its own LAYER, so every renderer below needs a layer definition under
 * the same key.
 */
package com.weltatix.primitivecraft.client.coal.reptiles;

import com.weltatix.primitivecraft.registry.ModCoalReptiles;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/**
 * Client-only registration for the coal reptiles: entity renderers and their
 * layer definitions.
 */
@EventBusSubscriber(modid = "primitivecraft", value = Dist.CLIENT)
public final class CoalReptilesClient {

    @SubscribeEvent
    static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The constructor references are called by the game later, not here.
        event.registerEntityRenderer(ModCoalReptiles.HYLONOMUS.get(), HylonomusRenderer::new);
        event.registerEntityRenderer(ModCoalReptiles.PETROLACOSAURUS.get(),
                PetrolacosaurusRenderer::new);
        event.registerEntityRenderer(ModCoalReptiles.IANTHASAURUS.get(), IanthasaurusRenderer::new);
    }

    @SubscribeEvent
    static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Each mesh factory is keyed by its renderer's LAYER, the key that renderer bakes.
        event.registerLayerDefinition(HylonomusRenderer.LAYER, HylonomusModel::createBodyLayer);
        event.registerLayerDefinition(PetrolacosaurusRenderer.LAYER,
                PetrolacosaurusModel::createBodyLayer);
        event.registerLayerDefinition(IanthasaurusRenderer.LAYER, IanthasaurusModel::createBodyLayer);
    }

    /**
     * Only the static event handlers are used, so the class is never instantiated.
     */
    private CoalReptilesClient() {}
}
