/*
 * Connects the three Coal Oddities to the client on the client-side event bus. One handler binds
 * each entity type to its renderer constructor. The other binds each renderer's LAYER to its
 * model's createBodyLayer, which is the layer that renderer bakes when it is built.
 */
package com.weltatix.primitivecraft.client.coal.oddities;

import com.weltatix.primitivecraft.entity.coal.oddities.ModCoalOddities;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/**
 * The renderers and model layers of the three Coal Oddities.
 */
@EventBusSubscriber(modid = "primitivecraft", value = Dist.CLIENT)
public final class CoalOdditiesClient
{
    @SubscribeEvent
    static void registerRenderers(EntityRenderersEvent.RegisterRenderers event)
    {
        event.registerEntityRenderer(ModCoalOddities.OPHIDERPETON.get(), OphiderpetonRenderer::new);
        event.registerEntityRenderer(ModCoalOddities.WEIGELTISAURUS.get(), WeigeltisaurusRenderer::new);
        event.registerEntityRenderer(ModCoalOddities.AMPHIBAMUS.get(), AmphibamusRenderer::new);
    }

    @SubscribeEvent
    static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event)
    {
        event.registerLayerDefinition(OphiderpetonRenderer.LAYER, OphiderpetonModel::createBodyLayer);
        event.registerLayerDefinition(WeigeltisaurusRenderer.LAYER, WeigeltisaurusModel::createBodyLayer);
        // A renderer whose LAYER is not listed here has no definition for its bakeLayer call to
        // find.
        event.registerLayerDefinition(AmphibamusRenderer.LAYER, AmphibamusModel::createBodyLayer);
    }

    /**
     * Holds only static event handlers, so it is never instantiated.
     */
    private CoalOdditiesClient()
    {
    }
}
