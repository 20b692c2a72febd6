/*
 * Connects the bugs to the client on mod events. It registers a BugCritterRenderer and a layer
 * definition for every BugKind, and a sprite-set particle provider for every AmbientBug. Each
 * layer goes under the location from BugCritterRenderer.layer, so the renderer finds the matching
 * mesh when it bakes.
 */
package com.weltatix.primitivecraft.client.r13.bugs;

import com.weltatix.primitivecraft.entity.r13.bugs.AmbientBug;
import com.weltatix.primitivecraft.entity.r13.bugs.BugKind;
import com.weltatix.primitivecraft.entity.r13.bugs.ModR13Bugs;

import java.util.function.Supplier;

import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;

/**
 * The client wiring of the bugs: renderers, model layers and particle providers.
 */
@EventBusSubscriber(modid = "primitivecraft", value = Dist.CLIENT)
public final class BugsClient {

    private BugsClient() {
    }

    @SubscribeEvent
    static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        for (BugKind k : BugKind.values()) {
            // Each lambda captures its own k, so every entity type gets a renderer for its own
            // kind.
            event.registerEntityRenderer(ModR13Bugs.type(k), ctx -> new BugCritterRenderer(ctx, k));
        }
    }

    @SubscribeEvent
    static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        for (BugKind k : BugKind.values()) {
            event.registerLayerDefinition(BugCritterRenderer.layer(k), mesh(k));
        }
    }

    @SubscribeEvent
    static void registerParticles(RegisterParticleProvidersEvent event) {
        for (AmbientBug a : AmbientBug.values()) {
            // Looks up the particle type for a in ModR13Bugs.AMBIENT. Each provider is bound to
            // that type so it knows which bug it draws.
            event.registerSpriteSet(ModR13Bugs.AMBIENT.get(a).get(),
                    set -> new AmbientBugParticle.Provider(set, a));
        }
    }

    private static Supplier<LayerDefinition> mesh(BugKind k) {
        // The switch covers every enum constant with no default, so adding a BugKind without a
        // mesh fails to compile.
        return switch (k) {
            case STAG_BEETLE -> BugMeshes::stagBeetle;
            case MIGRATORY_LOCUST -> BugMeshes::migratoryLocust;
            case WATER_STRIDER -> BugMeshes::waterStrider;
            case WILD_SILKMOTH -> BugMeshes::wildSilkmoth;
        };
    }
}
