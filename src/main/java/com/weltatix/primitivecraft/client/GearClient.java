/*
 * Registers this mod's client-side rendering hooks through event subscribers. The thrown harpoon
 * entity type is bound to ThrownHarpoonRenderer, and the hide shield's special model renderer
 * codec is registered under its mod id.
 */
package com.weltatix.primitivecraft.client;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.registry.ModGear;

import net.minecraft.world.entity.EntityType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterSpecialModelRendererEvent;

/** Client-only renderer and special-model registrations for {@link ModGear}. */
@EventBusSubscriber(modid = "primitivecraft", value = Dist.CLIENT)
public final class GearClient {

    @SubscribeEvent
    static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The raw EntityType cast drops the registry holder's generic type so that the
        // ThrownHarpoonRenderer constructor reference is accepted as the renderer factory.
        event.registerEntityRenderer((EntityType) ModGear.THROWN_HARPOON.get(), ThrownHarpoonRenderer::new);
    }

    @SubscribeEvent
    static void registerSpecialRenderers(RegisterSpecialModelRendererEvent event) {
        // Model definitions name a special renderer by id, so this id must match the one they use
        // for the hide shield, or its codec cannot be looked up.
        event.register(PrimitiveCraft.id("hide_shield"), HideShieldSpecialRenderer.Unbaked.MAP_CODEC);
    }

    private GearClient() {}
}
