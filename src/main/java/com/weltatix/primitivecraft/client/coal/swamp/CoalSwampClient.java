/*
 * Hooks the three coal-swamp creatures into client rendering. The event bus calls these static
 * handlers on the client side only: one maps each entity type to its renderer factory, and the
 * other registers each renderer's LAYER with its model's createBodyLayer. A renderer bakes its
 * layer in its constructor, so the key it bakes must be one registered here.
 */
package com.weltatix.primitivecraft.client.coal.swamp;

import com.weltatix.primitivecraft.entity.coal.swamp.ModCoalSwamp;

import net.minecraft.world.entity.EntityType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/** Registers the coal-swamp fauna's renderers and model layers. */
@EventBusSubscriber(modid = "primitivecraft", value = Dist.CLIENT)
public final class CoalSwampClient {

    /**
     * Holds only static handlers, so no instance is made.
     */
    private CoalSwampClient() {
    }

    @SubscribeEvent
    static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer((EntityType) ModCoalSwamp.EUPROOPS.get(), EuproopsRenderer::new);
        event.registerEntityRenderer((EntityType) ModCoalSwamp.ADELOPHTHALMUS.get(), AdelophthalmusRenderer::new);
        event.registerEntityRenderer((EntityType) ModCoalSwamp.DIPLOCAULUS.get(), DiplocaulusRenderer::new);
    }

    @SubscribeEvent
    static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(EuproopsRenderer.LAYER, EuproopsModel::createBodyLayer);
        event.registerLayerDefinition(AdelophthalmusRenderer.LAYER,
                AdelophthalmusModel::createBodyLayer);
        event.registerLayerDefinition(DiplocaulusRenderer.LAYER,
                DiplocaulusModel::createBodyLayer);
    }
}
