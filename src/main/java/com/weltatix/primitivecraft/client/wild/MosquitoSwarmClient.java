package com.weltatix.primitivecraft.client.wild;

import com.weltatix.primitivecraft.client.model.MosquitoSwarmModel;
import com.weltatix.primitivecraft.entity.wild.MosquitoSwarm;
import com.weltatix.primitivecraft.registry.wild.MosquitoSwarmModule;

import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/** Client wiring for the swarm: the renderer, the model, and the entity-tick hook that keeps its
 * whine playing. */
public final class MosquitoSwarmClient {
    /**
     * Runs once at client setup. Besides the renderer it installs the hook the swarm entity calls
     * on its client tick, which keeps the whine alive.
     */
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(MosquitoSwarmModule.TYPE.get(), MosquitoSwarmRenderer::new);
        // Until this runs the entity has no whine hook, so the sound only exists once renderers
        // are registered.
        MosquitoSwarm.clientTick = MosquitoSwarmWhine::tickSwarm;
    }

    /**
     * The layer key must match MosquitoSwarmRenderer.LAYER, which the renderer bakes in its
     * constructor.
     */
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(MosquitoSwarmRenderer.LAYER, MosquitoSwarmModel::createBodyLayer);
    }

    private MosquitoSwarmClient() {}
}
