/*
 * Runs on the client only and, through two mod event handlers, registers one flock renderer and
 * one model layer for each sky species. Both loops go over every SkySpecies value and key their
 * registrations by that species.
 */
package com.weltatix.primitivecraft.client.r12.sky;

import com.weltatix.primitivecraft.client.r12.sky.mesh.SkyMeshes;
import com.weltatix.primitivecraft.entity.r12.sky.ModR12Sky;
import com.weltatix.primitivecraft.entity.r12.sky.SkySpecies;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/** Registers the Sky flock renderer and its entity model layers for every species. */
@EventBusSubscriber(modid = "primitivecraft", value = Dist.CLIENT)
public final class SkyClient {

    @SubscribeEvent
    static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The lambda captures this iteration's species, so each factory builds a renderer for its
        // own species when the game calls it.
        for (SkySpecies s : SkySpecies.values()) {
            event.registerEntityRenderer(ModR12Sky.type(s), ctx -> new SkyFlockRenderer(ctx, s));
        }
    }

    @SubscribeEvent
    static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        for (SkySpecies s : SkySpecies.values()) {
            // The layer location comes from SkyFlockRenderer.layer(s), while the geometry is built
            // from the species id. The supplier defers building the geometry until the event asks
            // for it.
            event.registerLayerDefinition(SkyFlockRenderer.layer(s), () -> SkyMeshes.layer(s.id));
        }
    }

    private SkyClient() {
    }
}
