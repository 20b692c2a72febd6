package com.weltatix.primitivecraft.client.r12u.depths;

import com.weltatix.primitivecraft.entity.r12u.depths.ModR12uDepths;
import com.weltatix.primitivecraft.entity.r12u.warrens.ModR12uWarrens;

import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraft.world.entity.EntityType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/** Client registrations for the depths entities and the cave-life warrens entities. */
@EventBusSubscriber(modid = "primitivecraft", value = Dist.CLIENT)
public final class R12uDepthsClient {

    private R12uDepthsClient() {}

    /**
     * The subscriber runs only on the client dist. The modid must equal the mod's id, or these
     * events never reach it.
     */
    @SubscribeEvent
    static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(
                ModR12uDepths.OILBIRD.get(),
                OilbirdRenderer::new);
        event.registerEntityRenderer(
                ModR12uDepths.BLIND_CAVEFISH.get(),
                BlindCavefishRenderer::new);
        // The warrens' packrat, herald moth and cave beetle have no model of their own: each gets a
        // NoopRenderer, so it draws nothing but still has a renderer for its type.
        event.registerEntityRenderer(
                ModR12uWarrens.PACKRAT.get(),
                NoopRenderer::new);
        event.registerEntityRenderer(
                ModR12uWarrens.HERALD_MOTH.get(),
                NoopRenderer::new);
        event.registerEntityRenderer(
                ModR12uWarrens.CAVE_BEETLE.get(),
                NoopRenderer::new);
    }

    @SubscribeEvent
    static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(OilbirdRenderer.LAYER, OilbirdModel::createBodyLayer);
        // Each layer used by a renderer's bakeLayer must be registered here, or constructing that
        // renderer fails.
        event.registerLayerDefinition(BlindCavefishRenderer.LAYER, BlindCavefishModel::createBodyLayer);
    }
}
