/*
 * Sets up client-only rendering by registering entity renderers and model layer definitions when
 * the matching EntityRenderersEvent fires. The mod's projectiles and the mammoth are registered
 * directly here, and the rest is handed to per-group client classes.
 */
package com.weltatix.primitivecraft.client;

import com.weltatix.primitivecraft.client.model.MammothModel;
import com.weltatix.primitivecraft.client.ocean.GuardiansClient;
import com.weltatix.primitivecraft.client.ocean.OceanGiantsClient;
import com.weltatix.primitivecraft.client.ocean.OceanOdditiesClient;
import com.weltatix.primitivecraft.client.refuge.RefugesClient;
import com.weltatix.primitivecraft.client.shell.ShellsClient;
import com.weltatix.primitivecraft.registry.ModEntities;

import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

@Mod(value = "primitivecraft", dist = Dist.CLIENT)
@EventBusSubscriber(modid = "primitivecraft", value = Dist.CLIENT)
public class PrimitiveCraftClient {

    @SubscribeEvent
    static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Sling stones and bolas use the vanilla thrown-item renderer, which draws them as their
        // item sprite.
        event.registerEntityRenderer(ModEntities.SLING_STONE.get(), ThrownItemRenderer::new);
        event.registerEntityRenderer(ModEntities.BOLA.get(), ThrownItemRenderer::new);
        event.registerEntityRenderer(ModEntities.ATLATL_DART.get(), AtlatlDartRenderer::new);
        event.registerEntityRenderer(ModEntities.MAMMOTH.get(), MammothRenderer::new);
        WildsClient.registerRenderers(event);
        GuardiansClient.registerRenderers(event);
        OceanGiantsClient.registerRenderers(event);
        OceanOdditiesClient.registerRenderers(event);
        ShellsClient.registerRenderers(event);
        RefugesClient.registerRenderers(event);
    }

    @SubscribeEvent
    static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Every layer location baked by a renderer needs a definition registered in this event,
        // here or through a delegate, or baking fails when the renderer is created.
        event.registerLayerDefinition(MammothRenderer.LAYER, MammothModel::createBodyLayer);
        event.registerLayerDefinition(MammothRenderer.CALF_LAYER, MammothModel::createCalfLayer);
        WildsClient.registerLayers(event);
    }
}
