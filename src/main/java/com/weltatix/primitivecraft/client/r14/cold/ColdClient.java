/*
 * Registers the dropped bone entity's renderer on the client only, drawing it with the game's
 * stock thrown-item renderer.
 */
package com.weltatix.primitivecraft.client.r14.cold;

import com.weltatix.primitivecraft.world.r14.cold.ModR14Cold;

import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/** Cold client registrations. */
@EventBusSubscriber(modid = "primitivecraft", value = Dist.CLIENT)
public final class ColdClient {

    /**
     * The entity type is read through get() only when the registration event fires.
     */
    @SubscribeEvent
    static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Dropped bones render as thrown items.
        event.registerEntityRenderer(ModR14Cold.DROPPED_BONE.get(), ThrownItemRenderer::new);
    }

    /**
     * The private constructor means no instances are made; only the static handler is used.
     */
    private ColdClient() {}
}
