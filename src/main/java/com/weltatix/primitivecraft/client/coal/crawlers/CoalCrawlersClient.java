/*
 * Hooks into the client-side event bus for the primitivecraft mod and, when entity renderers are
 * being registered, binds each of the three coal crawler entity types to its renderer factory.
 */
package com.weltatix.primitivecraft.client.coal.crawlers;

import com.weltatix.primitivecraft.entity.coal.crawlers.ModCoalCrawlers;

import net.minecraft.world.entity.EntityType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/** Client registration for the coal crawler fauna. */
@EventBusSubscriber(modid = "primitivecraft", value = Dist.CLIENT)
public final class CoalCrawlersClient {

    @SubscribeEvent
    static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Each renderer constructor takes the provider context, so a method reference serves as
        // the factory.
        event.registerEntityRenderer((EntityType) ModCoalCrawlers.ROACHOID.get(), RoachoidRenderer::new);
        event.registerEntityRenderer((EntityType) ModCoalCrawlers.EUPHOBERIA.get(), EuphoberiaRenderer::new);
        event.registerEntityRenderer((EntityType) ModCoalCrawlers.EOPHRYNUS.get(), EophrynusRenderer::new);
    }

    private CoalCrawlersClient() {}
}
