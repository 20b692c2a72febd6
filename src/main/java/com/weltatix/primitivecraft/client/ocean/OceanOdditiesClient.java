/*
 * Registers renderers for the anomalocaris, giant ammonite and tullimonstrum.
 */
package com.weltatix.primitivecraft.client.ocean;

import com.weltatix.primitivecraft.registry.ModOceanOddities;

import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/** Registers the client-side renderer for each ocean oddity. */
public final class OceanOdditiesClient {

    /**
     * The renderer constructors are passed as factories. Only renderers are registered here, no
     * layer definitions.
     */
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModOceanOddities.ANOMALOCARIS.get(), AnomalocarisRenderer::new);
        event.registerEntityRenderer(ModOceanOddities.GIANT_AMMONITE.get(), GiantAmmoniteRenderer::new);
        event.registerEntityRenderer(ModOceanOddities.TULLIMONSTRUM.get(), TullimonstrumRenderer::new);
    }

    private OceanOdditiesClient() {
    }
}
