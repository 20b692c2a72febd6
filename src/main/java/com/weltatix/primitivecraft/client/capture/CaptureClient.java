/*
 * Forwards client ticks, frame starts and ends, and HUD rendering to whatever CaptureSession.get()
 * returns. A session therefore gets one tick call per client tick and a frameStart/frameEnd pair
 * around each rendered frame. Every handler looks the session up afresh and does nothing when it
 * is null, so starting or ending a session takes effect on the next event.
 */
package com.weltatix.primitivecraft.client.capture;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

/**
 * Wires the frame-capture system into the client tick/render lifecycle via the NeoForge event bus.
 */
@EventBusSubscriber(modid = "primitivecraft", value = Dist.CLIENT)
public final class CaptureClient {
    @SubscribeEvent
    static void onClientTick(ClientTickEvent.Post event) {
        CaptureSession session = CaptureSession.get();
        if (session != null) {
            session.tick(Minecraft.getInstance());
        }
    }

    @SubscribeEvent
    static void onFrameStart(RenderFrameEvent.Pre event) {
        CaptureSession session = CaptureSession.get();
        if (session != null) {
            // Hands the session this frame's partial tick, the fraction of the current game tick
            // that has elapsed.
            session.frameStart(Minecraft.getInstance(), event.getPartialTick().getGameTimeDeltaPartialTick(false));
        }
    }

    @SubscribeEvent
    static void onFrameEnd(RenderFrameEvent.Post event) {
        CaptureSession session = CaptureSession.get();
        if (session != null) {
            session.frameEnd(Minecraft.getInstance());
        }
    }

    @SubscribeEvent
    static void onGui(RenderGuiEvent.Pre event) {
        CaptureSession session = CaptureSession.get();
        // With no session the HUD draws as usual; it is hidden only while a session's showHud()
        // returns false.
        if (session != null && !session.showHud()) {
            event.setCanceled(true);   // keeps the crosshair (and any HUD) out of the frames
        }
    }

    /**
     * All handlers are static, so this class is never instantiated.
     */
    private CaptureClient() {
    }
}
