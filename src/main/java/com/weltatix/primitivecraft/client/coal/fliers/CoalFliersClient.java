/*
 * Client-side registration for the three Coal Era fliers: it binds each entity type to its
 * renderer constructor and registers the mesh definitions those renderers bake.
 */
package com.weltatix.primitivecraft.client.coal.fliers;

import com.weltatix.primitivecraft.entity.coal.fliers.ModCoalFliers;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/** Client wiring for the Coal Era fliers - renderers + layer definitions. */
@EventBusSubscriber(modid = "primitivecraft", value = Dist.CLIENT)
public final class CoalFliersClient {

    /**
     * Each renderer constructor later calls bakeLayer on the layers registered below, so every
     * LAYER a renderer bakes needs a matching entry in registerLayers.
     */
    @SubscribeEvent
    static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModCoalFliers.MAZOTHAIROS.get(), MazothairosRenderer::new);
        event.registerEntityRenderer(ModCoalFliers.BOJOPHLEBIA.get(), BojophlebiaRenderer::new);
        event.registerEntityRenderer(ModCoalFliers.GERARUS.get(), GerarusRenderer::new);
    }

    @SubscribeEvent
    static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(MazothairosRenderer.LAYER, MazothairosModel::createBodyLayer);
        event.registerLayerDefinition(BojophlebiaRenderer.LAYER, BojophlebiaModel::createBodyLayer);
        event.registerLayerDefinition(GerarusRenderer.LAYER, GerarusModel::createBodyLayer);
        // Gerarus needs a second entry because its renderer bakes both an adult and a baby model.
        event.registerLayerDefinition(GerarusRenderer.BABY_LAYER, GerarusModel::createBabyLayer);
    }

    /**
     * Holds only static event handlers, so it is never instantiated.
     */
    private CoalFliersClient() {}
}
