/*
 * Registers, on the client, the renderers for the three open-layer entities and the mesh
 * definitions for the layers those renderers bake. Each layer location used here must match the
 * one its renderer passes to bakeLayer, or the renderer cannot bake it when it is built.
 */
package com.weltatix.primitivecraft.client.r14.open;

import com.weltatix.primitivecraft.world.r14.open.ModR14Open;

import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/** Client wiring for the open-layer entities. */
@EventBusSubscriber(modid = "primitivecraft", value = Dist.CLIENT)
public final class R14OpenClient {
    @SubscribeEvent
    static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModR14Open.LEOPARD.get(), LeopardRenderer::new);
        // The falling rock is drawn as a flat item sprite by the vanilla thrown-item renderer, so
        // it needs no layer of its own.
        event.registerEntityRenderer(ModR14Open.FALLING_ROCK.get(), ThrownItemRenderer::new);
        event.registerEntityRenderer(ModR14Open.RETICULATED_PYTHON.get(), ReticulatedPythonRenderer::new);
    }

    @SubscribeEvent
    static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(LeopardRenderer.LAYER, LeopardRenderer::createBodyLayer);
        event.registerLayerDefinition(LeopardRenderer.CUB_LAYER, LeopardRenderer::createCubLayer);
        event.registerLayerDefinition(ReticulatedPythonRenderer.LAYER, ReticulatedPythonRenderer.Model::createLayer);
    }

    /**
     * The class holds only static event handlers, so it is never instantiated.
     */
    private R14OpenClient() {
    }
}
