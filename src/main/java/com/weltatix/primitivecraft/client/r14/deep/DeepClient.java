/*
 * Hooks the client registration events for the deep creatures and motes. Each of four entity types
 * gets a renderer, each model gets a layer definition, and each of three particle types gets a
 * provider. The provider ties that particle type to a CaveMoteParticle kind, which picks the
 * mote's lifetime, size, physics and per-tick motion.
 */
package com.weltatix.primitivecraft.client.r14.deep;

import com.weltatix.primitivecraft.world.r14.deep.ModR14Deep;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;

/** Deep client registrations. */
@EventBusSubscriber(modid = "primitivecraft", value = Dist.CLIENT)
public final class DeepClient {

    /**
     * Each entity type is bound to its creature's renderer constructor.
     */
    @SubscribeEvent
    static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModR14Deep.CAVE_RACER.get(), DeepLifeModels.RacerRenderer::new);
        event.registerEntityRenderer(ModR14Deep.CAVE_GECKO.get(), DeepLifeModels.GeckoRenderer::new);
        event.registerEntityRenderer(ModR14Deep.GUANO_ROACHES.get(), DeepLifeModels.RoachRenderer::new);
        event.registerEntityRenderer(ModR14Deep.OLM.get(), DeepLifeModels.OlmRenderer::new);
    }

    /**
     * Each layer key is paired with its model's create method, which supplies the layer
     * definition.
     */
    @SubscribeEvent
    static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(DeepLifeModels.RACER_LAYER, DeepLifeModels.RacerModel::create);
        event.registerLayerDefinition(DeepLifeModels.GECKO_LAYER, DeepLifeModels.GeckoModel::create);
        event.registerLayerDefinition(DeepLifeModels.ROACH_LAYER, DeepLifeModels.RoachModel::create);
        event.registerLayerDefinition(DeepLifeModels.OLM_LAYER, DeepLifeModels.OlmModel::create);
    }

    /**
     * Each factory receives the sprite set for its particle type. The provider then gives each new
     * particle a random sprite from that set.
     */
    @SubscribeEvent
    static void registerParticles(RegisterParticleProvidersEvent event) {
        // Springtails collide and fall, then hop from the ground.
        event.registerSpriteSet(ModR14Deep.SPRINGTAIL.get(),
                s -> new CaveMoteParticle.Provider(s, CaveMoteParticle.Kind.SPRINGTAIL));
        // Gnats ignore collision and steer toward a point wandering around their spawn spot.
        event.registerSpriteSet(ModR14Deep.FUNGUS_GNAT.get(),
                s -> new CaveMoteParticle.Provider(s, CaveMoteParticle.Kind.GNAT));
        // Mites weave slowly while grounded.
        event.registerSpriteSet(ModR14Deep.GUANO_MITE.get(),
                s -> new CaveMoteParticle.Provider(s, CaveMoteParticle.Kind.MITE));
    }

    private DeepClient() {}
}
