/*
 * Registers client-side entity renderers and baked model layers for the Dunkleosteus and the
 * Cameroceras. registerLayers maps each ModelLayerLocation to its LayerDefinition factory, and the
 * renderers bake those locations when they are built. The Cameroceras needs two layers, its body
 * and its reach arm.
 */
package com.weltatix.primitivecraft.client.ocean;

import com.weltatix.primitivecraft.client.model.CamerocerasModel;
import com.weltatix.primitivecraft.client.model.DunkleosteusModel;
import com.weltatix.primitivecraft.registry.ModGuardians;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/**
 * Client-side renderer and model layer registration for the dunkleosteus and
 * the cameroceras.
 */
@EventBusSubscriber(modid = "primitivecraft", value = Dist.CLIENT)
public final class GuardiansClient {

    /**
     * Ties each entity type from ModGuardians to its renderer constructor.
     */
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModGuardians.DUNKLEOSTEUS.get(), DunkleosteusRenderer::new);
        event.registerEntityRenderer(ModGuardians.CAMEROCERAS.get(), CamerocerasRenderer::new);
    }

    @SubscribeEvent
    static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(DunkleosteusRenderer.LAYER, DunkleosteusModel::createBodyLayer);
        event.registerLayerDefinition(CamerocerasRenderer.LAYER, CamerocerasModel::createBodyLayer);
        // The reach layer is separate from the body layer; CamerocerasRenderer bakes it to get the
        // arm segment and club parts.
        event.registerLayerDefinition(CamerocerasRenderer.REACH_LAYER,
                CamerocerasRenderer::createReachLayer);
    }

    /**
     * The private constructor means the class is used only through its static handlers.
     */
    private GuardiansClient() {}
}
