/*
 * Client-side event subscriber that hooks the r16 entities into rendering. It registers two
 * renderer factories, then the model layer that the Wonambi renderer bakes in its constructor.
 */
package com.weltatix.primitivecraft.client.r16;

import com.weltatix.primitivecraft.world.r16.ModR16;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/** Client-only: renderers plus the Wonambi model layer. */
@EventBusSubscriber(modid = "primitivecraft", value = Dist.CLIENT)
public final class R16Client {

    @SubscribeEvent
    static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModR16.HOMOTHERIUM.get(), HomotheriumRenderer::new);
        // WonambiRenderer bakes WonambiRenderer.LAYER when it is constructed, so that layer needs
        // the definition registered below.
        event.registerEntityRenderer(ModR16.WONAMBI.get(), WonambiRenderer::new);
    }

    @SubscribeEvent
    static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Homotherium gets no layer here, because its model comes from the SmilodonRenderer
        // constructor.
        event.registerLayerDefinition(WonambiRenderer.LAYER, WonambiModel::create);
    }

    private R16Client() {}
}
