/*
 * Registers the client renderers and model layers for the helicoprion, xiphactinus and
 * basilosaurus. Both methods are marked as event subscribers on the client side.
 */
package com.weltatix.primitivecraft.client.ocean;

import com.weltatix.primitivecraft.client.model.BasilosaurusModel;
import com.weltatix.primitivecraft.client.model.HelicoprionModel;
import com.weltatix.primitivecraft.client.model.XiphactinusModel;
import com.weltatix.primitivecraft.registry.ModOceanHunters;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/** Registers the client-side renderer + layer definition for each ocean-hunter. */
@EventBusSubscriber(modid = "primitivecraft", value = Dist.CLIENT)
public final class OceanHuntersClient {

    /**
     * This maps each registered entity type to its renderer constructor. The types are looked up
     * with get(), so they must already be registered.
     */
    @SubscribeEvent
    static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModOceanHunters.HELICOPRION.get(), HelicoprionRenderer::new);
        event.registerEntityRenderer(ModOceanHunters.XIPHACTINUS.get(), XiphactinusRenderer::new);
        event.registerEntityRenderer(ModOceanHunters.BASILOSAURUS.get(), BasilosaurusRenderer::new);
    }

    /**
     * Each renderer's LAYER needs the matching createBodyLayer here before it can be baked.
     */
    @SubscribeEvent
    static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(HelicoprionRenderer.LAYER, HelicoprionModel::createBodyLayer);
        event.registerLayerDefinition(XiphactinusRenderer.LAYER, XiphactinusModel::createBodyLayer);
        event.registerLayerDefinition(BasilosaurusRenderer.LAYER, BasilosaurusModel::createBodyLayer);
    }

    private OceanHuntersClient() {}
}
