package com.weltatix.primitivecraft.client.wild;

import com.weltatix.primitivecraft.client.model.LynxModel;
import com.weltatix.primitivecraft.registry.wild.LynxModule;

import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/** Client-side wiring for the lynx — all behavior lives in {@link LynxRenderer}. */
public final class LynxClient {
    /**
     * Only one entity type is registered; the adult and kitten model are chosen by the renderer from
     * its two layers.
     */
    public static void registerRenderers(final EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(LynxModule.TYPE.get(), LynxRenderer::new);
    }

    /**
     * Both layers are required, because the renderer constructor bakes LAYER and KITTEN_LAYER.
     */
    public static void registerLayers(final EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Adult and kitten each get the builder for their own age; swapping the pair would bake
        // the kitten mesh as the adult.
        event.registerLayerDefinition(LynxRenderer.LAYER, LynxModel::createBodyLayer);
        event.registerLayerDefinition(LynxRenderer.KITTEN_LAYER, LynxModel::createKittenLayer);
    }

    /**
     * Holds only static hooks, so it is never instantiated.
     */
    private LynxClient() {
    }
}
