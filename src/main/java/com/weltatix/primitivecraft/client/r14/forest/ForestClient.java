/*
 * Registers the forest's client-only pieces through NeoForge client events. Each static handler is
 * picked up by the bus subscriber annotation and runs when its event fires, pairing a registered
 * entity type, particle type or reload id with the factory that builds the renderer, model layer,
 * particle provider or catalogue loader.
 */
package com.weltatix.primitivecraft.client.r14.forest;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.world.r14.forest.ModR14Forest;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.world.entity.EntityType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.AddClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;

/**
 * Client-side registrations for the forest: the orb weaver renderer and model layer, the insect particle
 * provider and the insect catalogue reload listener.
 */
@EventBusSubscriber(modid = "primitivecraft", value = Dist.CLIENT)
public final class ForestClient {

    @SubscribeEvent
    static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModR14Forest.ORB_WEAVER.get(), OrbWeaverRenderer::new);
    }

    @SubscribeEvent
    static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(OrbWeaverRenderer.LAYER, OrbWeaverModel::createBodyLayer);
    }

    @SubscribeEvent
    static void registerParticles(RegisterParticleProvidersEvent event) {
        // registerSpecial takes a ready provider object rather than a sprite set, so the provider
        // looks its sprites up in the atlas itself.
        event.registerSpecial(ModR14Forest.INSECT.get(), new ForestInsectParticle.Provider());
    }

    @SubscribeEvent
    static void reloadListeners(AddClientReloadListenersEvent event) {
        event.addListener(PrimitiveCraft.id("r14_forest_insects"), new ForestInsects.Loader());
    }

    /**
     * No instances; only the static handlers are used.
     */
    private ForestClient() {}
}
