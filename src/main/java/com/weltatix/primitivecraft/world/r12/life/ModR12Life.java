/*
 * Wires the surface-life feature into NeoForge's game event bus: register loads the life config,
 * then attaches listeners for ticks, joins, server stop, placement checks, spawn finalization,
 * chunk loads, commands, data reloads and tag updates. Each post-tick runs the director and audit,
 * and runs plumbing every 100 ticks. The reload listener fills SurfaceLifeData's spawn table, and
 * tag updates drop its per-biome cache.
 */
package com.weltatix.primitivecraft.world.r12.life;

import com.weltatix.primitivecraft.PrimitiveCraft;

import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddServerReloadListenersEvent;
import net.neoforged.neoforge.event.TagsUpdatedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class ModR12Life {
    public static void register(IEventBus modEventBus) {
        LifeConfig.register();
        NeoForge.EVENT_BUS.addListener(ModR12Life::onServerTick);
        NeoForge.EVENT_BUS.addListener(SurfaceLifeDirector::onJoin);
        NeoForge.EVENT_BUS.addListener(SurfaceLifeDirector::onServerStopped);
        NeoForge.EVENT_BUS.addListener(LifePlumbing::onPlacementCheck);
        // LOWEST priority makes these audit handlers run after handlers at higher priority,
        // including LifePlumbing's default-priority placement check, so they see the final outcome
        // of each event.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, LifeAudit::onPlacementCheck);
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, LifeAudit::onFinalizeSpawn);
        NeoForge.EVENT_BUS.addListener(LifeAudit::onChunkLoad);
        NeoForge.EVENT_BUS.addListener(LifeCommand::register);
        NeoForge.EVENT_BUS.addListener(ModR12Life::onReloadListeners);
        NeoForge.EVENT_BUS.addListener(ModR12Life::onTagsUpdated);
    }

    private static void onServerTick(ServerTickEvent.Post event) {
        SurfaceLifeDirector.onServerTick(event);
        LifeAudit.tick(event.getServer());
        // Uses the overworld clock: the remainder 50 of 100 fires at game times 50, 150, 250 and
        // so on, once per 100 ticks.
        if (event.getServer().overworld().getGameTime() % 100L == 50L) {
            LifePlumbing.tick(event.getServer());
        }
    }

    private static void onReloadListeners(AddServerReloadListenersEvent event) {
        event.addListener(PrimitiveCraft.id("surface_life"), new SurfaceLifeData.Loader());
    }

    private static void onTagsUpdated(TagsUpdatedEvent event) {
        // Cached per-biome lists were built from biome tag tests, so a tag change can alter which
        // entries fit a biome.
        SurfaceLifeData.clearCache();
    }

    private ModR12Life() {
    }
}
