/*
 * Hooks the wolverine into client rendering through two NeoForge setup events. A single renderer
 * covers both the adult and the kit, so two layer definitions are registered, one for each model
 * that the renderer bakes.
 */
package com.weltatix.primitivecraft.client.wild;

import com.weltatix.primitivecraft.client.model.WolverineModel;
import com.weltatix.primitivecraft.registry.wild.WolverineModule;

import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/** Client-side wiring for the wolverine — all behavior lives in {@link WolverineRenderer}. */
public final class WolverineClient {
    public static void registerRenderers(final EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(WolverineModule.TYPE.get(), WolverineRenderer::new);
    }

    public static void registerLayers(final EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(WolverineRenderer.LAYER, WolverineModel::createBodyLayer);
        // Required alongside LAYER: WolverineRenderer's constructor bakes KIT_LAYER as well, for
        // the kit model.
        event.registerLayerDefinition(WolverineRenderer.KIT_LAYER, WolverineModel::createKitLayer);
    }

    private WolverineClient() {
    }
}
