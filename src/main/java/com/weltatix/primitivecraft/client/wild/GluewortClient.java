package com.weltatix.primitivecraft.client.wild;

import com.weltatix.primitivecraft.client.model.GluewortAssassinBugModel;
import com.weltatix.primitivecraft.client.model.GluewortModel;
import com.weltatix.primitivecraft.registry.wild.GluewortModule;

import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/** Client-side wiring for the gluewort and its assassin bugs — all behavior lives in the renderers. */
public final class GluewortClient {
    /**
     * Both types are registered here, each with its own renderer and its own baked layer.
     */
    public static void registerRenderers(final EntityRenderersEvent.RegisterRenderers event) {
        // TYPE is the plant and BUG the assassin bug, and each type is paired with its own
        // renderer.
        event.registerEntityRenderer(GluewortModule.TYPE.get(), GluewortRenderer::new);
        event.registerEntityRenderer(GluewortModule.BUG.get(), GluewortAssassinBugRenderer::new);
    }

    /**
     * Each renderer bakes its own layer, so each layer needs its own entry here.
     */
    public static void registerLayers(final EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Each LAYER key must match the one its renderer bakes; a layer left out here has no
        // definition when that renderer is built.
        event.registerLayerDefinition(GluewortRenderer.LAYER, GluewortModel::createBodyLayer);
        event.registerLayerDefinition(GluewortAssassinBugRenderer.LAYER, GluewortAssassinBugModel::createBodyLayer);
    }

    private GluewortClient() {
    }
}
