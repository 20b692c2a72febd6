package com.weltatix.primitivecraft.client.wild;

import com.weltatix.primitivecraft.client.model.HornetModel;
import com.weltatix.primitivecraft.registry.wild.HornetModule;

import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/** Client-side wiring for the hornet — all behavior lives in {@link HornetRenderer}. */
public final class HornetClient {
    /**
     * Only one entity type is registered; the adult and baby model are chosen by the renderer from
     * its two layers.
     */
    public static void registerRenderers(final EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(HornetModule.TYPE.get(), HornetRenderer::new);
    }

    /**
     * Both layers are required, because the renderer constructor bakes LAYER and BABY_LAYER.
     */
    public static void registerLayers(final EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Each location gets the builder for its own age; swapping the pair would bake the baby
        // mesh as the adult.
        event.registerLayerDefinition(HornetRenderer.LAYER, HornetModel::createBodyLayer);
        event.registerLayerDefinition(HornetRenderer.BABY_LAYER, HornetModel::createBabyLayer);
    }

    /**
     * Holds only static hooks, so it is never instantiated.
     */
    private HornetClient() {
    }
}
