// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/** Posted around drawing a living entity; cancelling Pre skips it. */
public abstract class RenderLivingEvent<T extends LivingEntity, S extends LivingEntityRenderState, M extends EntityModel<? super S>> extends Event {
    private final S renderState;
    private final LivingEntityRenderer<T, S, M> renderer;
    private final PoseStack poseStack;

    protected RenderLivingEvent(S renderState, LivingEntityRenderer<T, S, M> renderer, PoseStack poseStack) {
        this.renderState = renderState;
        this.renderer = renderer;
        this.poseStack = poseStack;
    }

    public S getRenderState() {
        return renderState;
    }

    public LivingEntityRenderer<T, S, M> getRenderer() {
        return renderer;
    }

    public PoseStack getPoseStack() {
        return poseStack;
    }

    public static class Pre<T extends LivingEntity, S extends LivingEntityRenderState, M extends EntityModel<? super S>>
            extends RenderLivingEvent<T, S, M> implements ICancellableEvent {
        public Pre(S renderState, LivingEntityRenderer<T, S, M> renderer, PoseStack poseStack) {
            super(renderState, renderer, poseStack);
        }
    }

    public static class Post<T extends LivingEntity, S extends LivingEntityRenderState, M extends EntityModel<? super S>>
            extends RenderLivingEvent<T, S, M> {
        public Post(S renderState, LivingEntityRenderer<T, S, M> renderer, PoseStack poseStack) {
            super(renderState, renderer, poseStack);
        }
    }
}
