/*
 * Sets up the puffball on the client and thickens the fog while the camera sits inside a spore
 * cloud. Registration handlers give the spore cloud an invisible renderer, give the thrown
 * puffball the stock item renderer and register the spore particle. On each fog pass, the two fog
 * handlers ask sporeDensityAt for the strongest cloud around the camera. They then blend the fog
 * distances and colour toward fixed spore values by that density, leaving the fog as it was when
 * the density is zero.
 */
package com.weltatix.primitivecraft.client;

import com.weltatix.primitivecraft.entity.SporeCloud;
import com.weltatix.primitivecraft.registry.ModFlora;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

/**
 * Client wiring for the puffball: the spore cloud's no-op renderer, the thrown-puffball item
 * renderer, the spore particle, and the fog that thickens and tints while the camera is inside a
 * spore cloud.
 */
@EventBusSubscriber(modid = "primitivecraft", value = Dist.CLIENT)
public final class FloraClient {

    /**
     * At full density, fog starts at the camera and is complete 2.5 blocks away.
     */
    private static final float FOG_NEAR = 0.0f;
    private static final float FOG_FAR = 2.5f;

    @SubscribeEvent
    static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The cloud is shown only through its particles and fog, so its entity draws nothing.
        event.registerEntityRenderer(ModFlora.SPORE_CLOUD.get(), NoopRenderer::new);
        event.registerEntityRenderer(ModFlora.THROWN_PUFFBALL.get(), ThrownItemRenderer::new);
    }

    @SubscribeEvent
    static void registerParticles(RegisterParticleProvidersEvent event) {
        event.registerSpriteSet(ModFlora.SPORE_PUFF.get(), SporePuffParticle.Provider::new);
    }

    /**
     * The highest density of any spore cloud containing the eye, or 0 if none does. Only clouds
     * within 10 blocks of the eye are checked.
     */
    public static float sporeDensityAt(Vec3 eye, float partialTick) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return 0.0f;
        }
        float best = 0.0f;
        // The search box reaches 10 blocks from the eye along each axis, and each cloud it finds
        // is then tested with contains, so only a cloud that actually surrounds the eye counts.
        for (SporeCloud cloud : mc.level.getEntitiesOfClass(SporeCloud.class, new AABB(eye, eye).inflate(10.0))) {
            if (cloud.contains(eye)) {
                // Where clouds overlap, the densest one wins rather than their sum.
                best = Math.max(best, cloud.density(partialTick));
            }
        }
        return best;
    }

    @SubscribeEvent
    static void sporeFog(ViewportEvent.RenderFog event) {
        Vec3 eye = event.getCamera().position();
        float density = sporeDensityAt(eye, (float) event.getPartialTick());
        // Skipping zero density keeps the game's own fog untouched outside clouds.
        if (density > 0.0f) {
            event.setNearPlaneDistance(lerp(density, event.getNearPlaneDistance(), FOG_NEAR));
            // For example, at density 0.5 a far plane of 100 becomes 100 + (2.5 - 100) × 0.5 =
            // 51.25.
            event.setFarPlaneDistance(lerp(density, event.getFarPlaneDistance(), FOG_FAR));
        }
    }

    @SubscribeEvent
    static void sporeFogColour(ViewportEvent.ComputeFogColor event) {
        Vec3 eye = event.getCamera().position();
        float density = sporeDensityAt(eye, (float) event.getPartialTick());
        if (density > 0.0f) {
            int fogColour = 0x8A7448;
            // Each byte of the packed colour is masked out and divided by 255 to get the 0–1
            // component that is blended toward.
            event.setRed(lerp(density, event.getRed(), ((fogColour >> 16) & 0xff) / 255.0f));
            event.setGreen(lerp(density, event.getGreen(), ((fogColour >> 8) & 0xff) / 255.0f));
            event.setBlue(lerp(density, event.getBlue(), (fogColour & 0xff) / 255.0f));
        }
    }

    /**
     * Returns from when t is 0 and to when t is 1, scaling linearly in between.
     */
    private static float lerp(float t, float from, float to) {
        return from + (to - from) * t;
    }

    private FloraClient() {}
}
