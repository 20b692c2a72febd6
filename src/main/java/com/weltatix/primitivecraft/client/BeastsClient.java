/*
 * Registers client rendering for seven megafauna on the client event bus. One handler ties each
 * entity type to its renderer's constructor. The other gives each model layer location a mesh
 * builder from the matching model class. Renderers bake those layers when they are built, so every
 * layer a renderer asks for needs an entry here.
 */
package com.weltatix.primitivecraft.client;

import com.weltatix.primitivecraft.client.model.CaveBearModel;
import com.weltatix.primitivecraft.client.model.CaveHyenaModel;
import com.weltatix.primitivecraft.client.model.CaveLionModel;
import com.weltatix.primitivecraft.client.model.GiantEagleModel;
import com.weltatix.primitivecraft.client.model.GroundSlothModel;
import com.weltatix.primitivecraft.client.model.SmilodonModel;
import com.weltatix.primitivecraft.client.model.WoollyRhinoModel;
import com.weltatix.primitivecraft.registry.ModBeasts;

import net.minecraft.world.entity.EntityType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/** Client wiring for the megafauna: renderers and model layers. */
@EventBusSubscriber(modid = "primitivecraft", value = Dist.CLIENT)
public final class BeastsClient {
    private BeastsClient() {
    }

    @SubscribeEvent
    static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Each type is cast to raw EntityType, which drops the generic check that ties the entity
        // type to the renderer's entity class.
        event.registerEntityRenderer((EntityType) ModBeasts.SMILODON.get(), SmilodonRenderer::new);
        event.registerEntityRenderer((EntityType) ModBeasts.GROUND_SLOTH.get(), GroundSlothRenderer::new);
        event.registerEntityRenderer((EntityType) ModBeasts.WOOLLY_RHINO.get(), WoollyRhinoRenderer::new);
        event.registerEntityRenderer((EntityType) ModBeasts.CAVE_LION.get(), CaveLionRenderer::new);
        event.registerEntityRenderer((EntityType) ModBeasts.CAVE_HYENA.get(), CaveHyenaRenderer::new);
        event.registerEntityRenderer((EntityType) ModBeasts.GIANT_EAGLE.get(), GiantEagleRenderer::new);
        event.registerEntityRenderer((EntityType) ModBeasts.CAVE_BEAR.get(), CaveBearRenderer::new);
    }

    @SubscribeEvent
    static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Every species except the giant eagle registers an adult layer and a young layer,
        // thirteen in all; the giant eagle has only its body layer.
        event.registerLayerDefinition(SmilodonRenderer.LAYER, SmilodonModel::createBodyLayer);
        event.registerLayerDefinition(SmilodonRenderer.CUB_LAYER, SmilodonModel::createCubLayer);
        // The young builders carry different names per species, such as cub, young or calf, but
        // each is paired with its renderer's second layer constant.
        event.registerLayerDefinition(GroundSlothRenderer.LAYER, GroundSlothModel::createBodyLayer);
        event.registerLayerDefinition(GroundSlothRenderer.YOUNG_LAYER, GroundSlothModel::createYoungLayer);
        event.registerLayerDefinition(WoollyRhinoRenderer.LAYER, WoollyRhinoModel::createBodyLayer);
        event.registerLayerDefinition(WoollyRhinoRenderer.CALF_LAYER, WoollyRhinoModel::createCalfLayer);
        event.registerLayerDefinition(CaveLionRenderer.LAYER, CaveLionModel::createBodyLayer);
        event.registerLayerDefinition(CaveLionRenderer.CUB_LAYER, CaveLionModel::createCubLayer);
        event.registerLayerDefinition(CaveHyenaRenderer.LAYER, CaveHyenaModel::createBodyLayer);
        event.registerLayerDefinition(CaveHyenaRenderer.CUB_LAYER, CaveHyenaModel::createCubLayer);
        event.registerLayerDefinition(GiantEagleRenderer.LAYER, GiantEagleModel::createBodyLayer);
        event.registerLayerDefinition(CaveBearRenderer.LAYER, CaveBearModel::createBodyLayer);
        event.registerLayerDefinition(CaveBearRenderer.CUB_LAYER, CaveBearModel::createCubLayer);
    }
}
