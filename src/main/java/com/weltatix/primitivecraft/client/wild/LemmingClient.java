package com.weltatix.primitivecraft.client.wild;

import com.weltatix.primitivecraft.client.model.LemmingModel;
import com.weltatix.primitivecraft.registry.wild.LemmingModule;

import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/** Client-side wiring for the lemming — all behavior lives in {@link LemmingRenderer}. */
public final class LemmingClient {
    /**
     * Only one entity type is registered; the adult and baby model are chosen by the renderer from
     * its two layers.
     */
    public static void registerRenderers(final EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(LemmingModule.TYPE.get(), LemmingRenderer::new);
    }

    /**
     * Both layers are required, because the renderer constructor bakes LAYER and BABY_LAYER.
     */
    public static void registerLayers(final EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Each location gets the builder for its own age; swapping the pair would bake the baby
        // mesh as the adult.
        event.registerLayerDefinition(LemmingRenderer.LAYER, LemmingModel::createBodyLayer);
        event.registerLayerDefinition(LemmingRenderer.BABY_LAYER, LemmingModel::createBabyLayer);
    }

    /**
     * Holds only static hooks, so it is never instantiated.
     */
    private LemmingClient() {
    }
}
