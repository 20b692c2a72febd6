/*
 * On the client only, two NeoForge registration events wire up the four traps2 entities. The first
 * pairs each entity type with its renderer constructor. The second pairs each renderer's LAYER
 * with its model's createBodyLayer. Each renderer bakes its model from LAYER in its constructor,
 * so every layer registered here must match the one its renderer bakes. The event bus calls both
 * static handlers, and the private constructor keeps the class from being instantiated.
 */
package com.weltatix.primitivecraft.client.r12u.traps2;

import com.weltatix.primitivecraft.entity.r12u.traps2.ModR12uTraps2;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

@EventBusSubscriber(modid = "primitivecraft", value = Dist.CLIENT)
public final class Traps2Client {

    @SubscribeEvent
    static void registerRenderers(final EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModR12uTraps2.ZOMBIE_FUNGUS.get(), ZombieFungusRenderer::new);
        event.registerEntityRenderer(ModR12uTraps2.VEILED_STINKHORN.get(), VeiledStinkhornRenderer::new);
        event.registerEntityRenderer(ModR12uTraps2.MANY_HEADED_SLIME.get(), ManyHeadedSlimeRenderer::new);
        event.registerEntityRenderer(ModR12uTraps2.RING_SNARE.get(), RingSnareRenderer::new);
    }

    @SubscribeEvent
    static void registerLayers(final EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(ZombieFungusRenderer.LAYER, ZombieFungusModel::createBodyLayer);
        event.registerLayerDefinition(VeiledStinkhornRenderer.LAYER, VeiledStinkhornModel::createBodyLayer);
        event.registerLayerDefinition(ManyHeadedSlimeRenderer.LAYER, ManyHeadedSlimeModel::createBodyLayer);
        event.registerLayerDefinition(RingSnareRenderer.LAYER, RingSnareModel::createBodyLayer);
    }

    private Traps2Client() {
    }
}
