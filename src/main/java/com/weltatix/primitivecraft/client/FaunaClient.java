/*
 * Connects the fauna to the client through three event handlers on the client mod bus. Setup
 * installs the cricket chirp routine as the static per-tick hook on CaveCricket. The other two
 * handlers pair each fauna entity type with its renderer and each model layer location with the
 * model method that builds its geometry. The renderer constructors bake those same layer
 * locations, so each renderer depends on its layer being registered here.
 */
package com.weltatix.primitivecraft.client;

import com.weltatix.primitivecraft.client.model.CaveCricketModel;
import com.weltatix.primitivecraft.client.model.GiantBeaverModel;
import com.weltatix.primitivecraft.client.model.GiantCentipedeModel;
import com.weltatix.primitivecraft.entity.fauna.CaveCricket;
import com.weltatix.primitivecraft.registry.ModFauna;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/** Client wiring for the fauna: renderer and layer registrations, and the cricket chirp's hook
 *  into the entity's client tick (see {@code CaveCricket#clientTick}). */
@EventBusSubscriber(modid = "primitivecraft", value = Dist.CLIENT)
public final class FaunaClient {

    @SubscribeEvent
    static void clientSetup(FMLClientSetupEvent event) {
        // Installs the chirp routine once at setup, after which each cricket's client tick can run
        // the sound logic without the entity class referring to client-only code.
        CaveCricket.clientTick = CricketChirpSound::tickCricket;
    }

    @SubscribeEvent
    static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModFauna.GIANT_CENTIPEDE.get(), GiantCentipedeRenderer::new);
        event.registerEntityRenderer(ModFauna.CAVE_CRICKET.get(), CaveCricketRenderer::new);
        // The beaver renderer uses two layers, which is why it gets two layer registrations below.
        event.registerEntityRenderer(ModFauna.GIANT_BEAVER.get(), GiantBeaverRenderer::new);
    }

    @SubscribeEvent
    static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(GiantCentipedeRenderer.LAYER, GiantCentipedeModel::createBodyLayer);
        event.registerLayerDefinition(CaveCricketRenderer.LAYER, CaveCricketModel::createBodyLayer);
        event.registerLayerDefinition(GiantBeaverRenderer.LAYER, GiantBeaverModel::createBodyLayer);
        // The kit layer gives the young beaver its own geometry, separate from the adult body
        // layer.
        event.registerLayerDefinition(GiantBeaverRenderer.KIT_LAYER, GiantBeaverModel::createKitLayer);
    }

    /**
     * Holds only static handlers, so it is never instantiated.
     */
    private FaunaClient() {}
}
