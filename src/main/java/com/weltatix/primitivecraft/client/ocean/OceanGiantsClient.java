/*
 * Hooks the megalodon and livyatan into client rendering. It registers a renderer factory per
 * entity type, and each model's body-layer definition is registered under the LAYER that renderer
 * bakes.
 */
package com.weltatix.primitivecraft.client.ocean;

import com.weltatix.primitivecraft.client.model.LivyatanModel;
import com.weltatix.primitivecraft.client.model.MegalodonModel;
import com.weltatix.primitivecraft.registry.ModOceanGiants;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/** Registers the client-side renderer + layer definition for each 2× ocean giant. */
@EventBusSubscriber(modid = "primitivecraft", value = Dist.CLIENT)
public final class OceanGiantsClient {

    /**
     * Both renderers bake their LAYER in their constructors, so the layer definitions below must
     * be registered.
     */
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModOceanGiants.MEGALODON.get(), MegalodonRenderer::new);
        event.registerEntityRenderer(ModOceanGiants.LIVYATAN.get(), LivyatanRenderer::new);
    }

    @SubscribeEvent
    static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Each LAYER is paired with the model factory the matching renderer constructs.
        event.registerLayerDefinition(MegalodonRenderer.LAYER, MegalodonModel::createBodyLayer);
        event.registerLayerDefinition(LivyatanRenderer.LAYER, LivyatanModel::createBodyLayer);
    }

    private OceanGiantsClient() {}
}
