/*
 * Registers, on the client only, the renderers and model layers for the three forest-life entities
 * and the particle providers for the three mote types, each as a static listener picked up through
 * @EventBusSubscriber.
 */
package com.weltatix.primitivecraft.client.r10.forestlife;

import com.weltatix.primitivecraft.world.r10.forestlife.ModR10Forestlife;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;

/**
 * Client wiring for forest life: entity renderers/layers + the drifting
 * particle motes. Listeners are declared {@code static}.
 */
@EventBusSubscriber(modid = "primitivecraft", value = Dist.CLIENT)
public final class ForestlifeClient {

    /**
     * Constructors are passed as factories and are not called here, so each renderer is built
     * later from a context.
     */
    @SubscribeEvent
    static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModR10Forestlife.RED_SQUIRREL.get(),
                RedSquirrelRenderer::new);
        event.registerEntityRenderer(ModR10Forestlife.SPOTTED_WOODPECKER.get(),
                SpottedWoodpeckerRenderer::new);
        event.registerEntityRenderer(ModR10Forestlife.BARBARY_MACAQUE.get(),
                BarbaryMacaqueRenderer::new);
    }

    /**
     * Every renderer constructor bakes both its LAYER and its BABY_LAYER, so each pair must be
     * registered here.
     */
    @SubscribeEvent
    static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(RedSquirrelRenderer.LAYER,
                RedSquirrelModel::createBodyLayer);
        event.registerLayerDefinition(RedSquirrelRenderer.BABY_LAYER,
                RedSquirrelModel::createBabyLayer);
        event.registerLayerDefinition(SpottedWoodpeckerRenderer.LAYER,
                SpottedWoodpeckerModel::createBodyLayer);
        event.registerLayerDefinition(SpottedWoodpeckerRenderer.BABY_LAYER,
                SpottedWoodpeckerModel::createBabyLayer);
        event.registerLayerDefinition(BarbaryMacaqueRenderer.LAYER,
                BarbaryMacaqueModel::createBodyLayer);
        event.registerLayerDefinition(BarbaryMacaqueRenderer.BABY_LAYER,
                BarbaryMacaqueModel::createBabyLayer);
    }

    /**
     * Each sprite set is handed to a Provider fixed to the matching Kind, so one particle class
     * serves all three types.
     */
    @SubscribeEvent
    static void registerParticles(RegisterParticleProvidersEvent event) {
        event.registerSpriteSet(ModR10Forestlife.POLLEN.get(),
                s -> new ForestMoteParticle.Provider(s, ForestMoteParticle.Kind.POLLEN));
        event.registerSpriteSet(ModR10Forestlife.FLUFF.get(),
                s -> new ForestMoteParticle.Provider(s, ForestMoteParticle.Kind.FLUFF));
        event.registerSpriteSet(ModR10Forestlife.SUNMOTE.get(),
                s -> new ForestMoteParticle.Provider(s, ForestMoteParticle.Kind.SUNMOTE));
    }

    /**
     * Holds only static listeners and is never instantiated.
     */
    private ForestlifeClient() {}
}
