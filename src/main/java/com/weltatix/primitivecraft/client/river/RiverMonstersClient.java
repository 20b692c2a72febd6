/*
 * Hooks the client into NeoForge's entity-renderer events. One handler maps each river-monster
 * entity type to its renderer constructor. The other supplies the model layer that each renderer's
 * constructor bakes, keyed by that renderer's LAYER.
 */
package com.weltatix.primitivecraft.client.river;

import com.weltatix.primitivecraft.registry.ModRiverMonsters;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/** Registers the river monsters' client-side renderers and model layers. */
@EventBusSubscriber(modid = "primitivecraft", value = Dist.CLIENT)
public final class RiverMonstersClient {

    private RiverMonstersClient() {}

    @SubscribeEvent
    static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The get() call resolves the registered entity type, so these entity types must already
        // be registered when this event fires.
        event.registerEntityRenderer(ModRiverMonsters.JAEKELOPTERUS.get(), JaekelopterusRenderer::new);
        event.registerEntityRenderer(ModRiverMonsters.HYNERIA.get(), HyneriaRenderer::new);
    }

    @SubscribeEvent
    static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Each layer added here should have a renderer registered above that bakes it.
        event.registerLayerDefinition(JaekelopterusRenderer.LAYER, JaekelopterusModel::createBodyLayer);
        event.registerLayerDefinition(HyneriaRenderer.LAYER, HyneriaModel::createBodyLayer);
    }
}
