package com.weltatix.primitivecraft.client.shell;

import com.weltatix.primitivecraft.registry.ModShells;

import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/**
 * Renderer registrations for {@link ModShells}.
 *
 * <p><b>Client-only</b> — references {@link EntityRenderersEvent}, which only exists on the client.
 * Do not reference it from common code.
 */
public final class ShellsClient {

    /**
     * Both the entity type and the renderer factory are needed here. The .get() calls need the
     * registry objects to be bound, so this may only run from the renderer-registration event.
     */
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModShells.COCONUT_CRAB.get(), CoconutCrabRenderer::new);
        event.registerEntityRenderer(ModShells.SPIDER_CRAB.get(), SpiderCrabRenderer::new);
        event.registerEntityRenderer(ModShells.NEOGLYPHEA.get(), NeoglypheaRenderer::new);
        event.registerEntityRenderer(ModShells.ISOTELUS.get(), IsotelusRenderer::new);
        event.registerEntityRenderer(ModShells.ARTHROPLEURA.get(), ArthropleuraRenderer::new);
    }

    private ShellsClient() {}
}
