/*
 * Registers, on the client only, a renderer for each of the three jungle entity types and the
 * layer definition each renderer's model is baked from. Each renderer constructor bakes its own
 * LAYER, so every LAYER it uses must also be registered in registerLayers.
 */
package com.weltatix.primitivecraft.client.jungle;

import com.weltatix.primitivecraft.entity.jungle.ModJungleFauna;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/** Client-side registration of the jungle fauna renderers and their body layers. */
@EventBusSubscriber(modid = "primitivecraft", value = Dist.CLIENT)
public final class JungleFaunaClient {

    /**
     * Holds only static event handlers, so it is never instantiated.
     */
    private JungleFaunaClient() {}

    @SubscribeEvent
    static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModJungleFauna.MEGANEURA.get(), MeganeuraRenderer::new);
        event.registerEntityRenderer(ModJungleFauna.PULMONOSCORPIUS.get(), PulmonoscorpiusRenderer::new);
        event.registerEntityRenderer(ModJungleFauna.ERYOPS.get(), EryopsRenderer::new);
    }

    @SubscribeEvent
    static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(MeganeuraRenderer.LAYER, MeganeuraModel::createBodyLayer);
        event.registerLayerDefinition(PulmonoscorpiusRenderer.LAYER, PulmonoscorpiusModel::createBodyLayer);
        event.registerLayerDefinition(EryopsRenderer.LAYER, EryopsModel::createBodyLayer);
    }
}
