/*
 * Client hooks for the upper layer: particle providers for three insect particle types, and a flip
 * of the Giant Centipede while it clings. A render-state modifier stores the clinging flag under
 * CLINGING while the state is extracted. The Pre render event reads that flag and pushes a rotated
 * pose, and the Post event pops it under the same test, so pushes and pops stay balanced for each
 * render state.
 */
package com.weltatix.primitivecraft.client.r14.upper;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.client.GiantCentipedeRenderer;
import com.weltatix.primitivecraft.world.r14.upper.ModR14Upper;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.util.context.ContextKey;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.client.renderstate.RegisterRenderStateModifiersEvent;

/** Client wiring for the upper layer. */
@EventBusSubscriber(modid = "primitivecraft", value = Dist.CLIENT)
public final class UpperClient {
    /** Render-state flag: the Giant Centipede is clinging. */
    public static final ContextKey<Boolean> CLINGING = new ContextKey<>(PrimitiveCraft.id("r14_clinging"));

    private UpperClient() {
    }

    @SubscribeEvent
    static void registerParticles(RegisterParticleProvidersEvent event) {
        // All three particle types use UpperParticle and differ only in the Kind passed to their
        // provider.
        event.registerSpriteSet(ModR14Upper.CAVE_MOTH.get(), s -> new UpperParticle.Provider(s, UpperParticle.Kind.MOTH));
        event.registerSpriteSet(ModR14Upper.SNOW_SCORPIONFLY.get(), s -> new UpperParticle.Provider(s, UpperParticle.Kind.SCORPIONFLY));
        event.registerSpriteSet(ModR14Upper.CAVE_MAYFLY.get(), s -> new UpperParticle.Provider(s, UpperParticle.Kind.MAYFLY));
    }

    @SubscribeEvent
    static void registerRenderStateModifiers(RegisterRenderStateModifiersEvent event) {
        // A Giant Centipede with both noAi and noGravity set is treated as clinging.
        event.registerEntityModifier(GiantCentipedeRenderer.class,
                (entity, state) -> state.setRenderData(CLINGING, entity.isNoAi() && entity.isNoGravity()));
    }

    private static boolean clinging(LivingEntityRenderState state) {
        Boolean b = state.getRenderData(CLINGING);
        // A state without the key, such as one from any other entity type, reads as not clinging.
        return Boolean.TRUE.equals(b);
    }

    /** A clinging centipede renders flipped 180° about the middle of its bounding box. */
    @SubscribeEvent
    static void preRender(RenderLivingEvent.Pre<?, ?, ?> event) {
        if (!clinging(event.getRenderState())) return;
        float h = event.getRenderState().boundingBoxHeight;
        event.getPoseStack().pushPose();
        // Translating up by half the box height, rotating, then translating back pivots the flip
        // at mid-height; with a height of 0.5 the pivot sits at 0.25, so the flipped body fills
        // the same box upside down.
        event.getPoseStack().translate(0, h / 2f, 0);
        event.getPoseStack().mulPose(Axis.XP.rotationDegrees(180f));
        event.getPoseStack().translate(0, -h / 2f, 0);
    }

    @SubscribeEvent
    static void postRender(RenderLivingEvent.Post<?, ?, ?> event) {
        // Pops only when Pre pushed, matching its test on the same render state.
        if (clinging(event.getRenderState())) event.getPoseStack().popPose();
    }
}
