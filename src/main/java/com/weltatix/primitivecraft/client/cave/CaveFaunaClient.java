/*
 * Registers, on the client only, a renderer and a baked model layer for each of five cave mobs
 * from ModCaveFauna. NeoForge fires the two events separately. A renderer such as
 * GiantSalamanderRenderer bakes its LAYER when it is constructed, so each layer registered here
 * must match the one its renderer bakes. Adding a mob therefore needs a line in both methods.
 */
package com.weltatix.primitivecraft.client.cave;

import com.weltatix.primitivecraft.registry.ModCaveFauna;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/**
 * Client-only wiring for the cave fauna mobs (client renderers and model-layer registration).
 */
@EventBusSubscriber(modid = "primitivecraft", value = Dist.CLIENT)
public final class CaveFaunaClient {
    @SubscribeEvent
    static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Each entry pairs a registered entity type with a constructor reference, which serves as
        // its EntityRendererProvider.
        event.registerEntityRenderer(ModCaveFauna.GIANT_VAMPIRE_BAT.get(), GiantVampireBatRenderer::new);
        event.registerEntityRenderer(ModCaveFauna.GIANT_SALAMANDER.get(), GiantSalamanderRenderer::new);
        event.registerEntityRenderer(ModCaveFauna.MARSUPIAL_LION.get(), MarsupialLionRenderer::new);
        event.registerEntityRenderer(ModCaveFauna.GIANT_CAVE_OWL.get(), GiantCaveOwlRenderer::new);
        event.registerEntityRenderer(ModCaveFauna.GIANT_WHIP_SPIDER.get(), GiantWhipSpiderRenderer::new);
    }

    @SubscribeEvent
    static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Each LAYER is bound to its model's createBodyLayer. That method supplies the mesh and
        // texture size from which context.bakeLayer(LAYER) later builds the ModelPart tree.
        event.registerLayerDefinition(GiantVampireBatRenderer.LAYER, GiantVampireBatModel::createBodyLayer);
        event.registerLayerDefinition(GiantSalamanderRenderer.LAYER, GiantSalamanderModel::createBodyLayer);
        event.registerLayerDefinition(MarsupialLionRenderer.LAYER, MarsupialLionModel::createBodyLayer);
        event.registerLayerDefinition(GiantCaveOwlRenderer.LAYER, GiantCaveOwlModel::createBodyLayer);
        event.registerLayerDefinition(GiantWhipSpiderRenderer.LAYER, GiantWhipSpiderModel::createBodyLayer);
    }

    /**
     * Only static event handlers; no instances.
     */
    private CaveFaunaClient() {
    }
}
