// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.client.renderer.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Matrix4f;

/** Extracts body/head rotation, walk, age and hurt state; submits the model, then its layers, with NeoForge's RenderLivingEvent around. */
public abstract class LivingEntityRenderer<T extends LivingEntity, S extends LivingEntityRenderState,
        M extends EntityModel<? super S>> extends EntityRenderer<T, S> implements RenderLayerParent<S, M> {
    protected M model;
    protected final ItemModelResolver itemModelResolver;
    protected final List<RenderLayer<S, M>> layers = new ArrayList<>();
    /** Walk distance per entity (the stand-in's entities keep none), as [position, last x, last z]. */
    private final Map<T, double[]> walked = new WeakHashMap<>();

    public LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.model = model;
        this.itemModelResolver = context.getItemModelResolver();
        this.shadowRadius = shadowRadius;
    }

    public final boolean addLayer(RenderLayer<S, M> layer) {
        return layers.add(layer);
    }

    @Override
    public M getModel() {
        return model;
    }

    public abstract Identifier getTextureLocation(S state);

    @Override
    public void extractRenderState(T entity, S state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        float body = rotLerp(partialTick, entity.yBodyRotO, entity.yBodyRot);
        float head = rotLerp(partialTick, entity.yHeadRotO, entity.getYHeadRot());
        state.bodyRot = body;
        state.yRot = wrapDegrees(head - body);
        state.xRot = entity.getXRot(partialTick);
        state.deathTime = entity.deathTime > 0 ? entity.deathTime + partialTick : 0.0F;
        state.isBaby = entity.isBaby();
        state.isInWater = entity.isInWater();
        state.scale = entity.getScale();
        state.ageScale = entity.getAgeScale();
        state.hasRedOverlay = entity.hurtTime > 0 || entity.deathTime > 0;
        // Walk animation from the horizontal distance covered since the last extraction.
        double[] w = walked.computeIfAbsent(entity, e -> new double[] {0.0, e.getX(), e.getZ()});
        double dx = entity.getX() - w[1];
        double dz = entity.getZ() - w[2];
        float moved = (float) Math.sqrt(dx * dx + dz * dz);
        // The game reads walk position and speed from the entity's own walk animation. Here they
        // are rebuilt from horizontal movement between extractions, so a second extraction in the
        // same tick gives a speed of 0.
        w[0] += moved * 4.0;
        w[1] = entity.getX();
        w[2] = entity.getZ();
        state.walkAnimationPos = (float) w[0];
        state.walkAnimationSpeed = Math.min(1.0F, moved * 4.0F);
        state.shadowRadius = getShadowRadius(state);
    }

    @Override
    protected float getShadowRadius(S state) {
        return super.getShadowRadius(state) * state.ageScale;
    }

    /**
     * Submits the model and its layers between RenderLivingEvent.Pre (cancelling it skips the entity) and Post; the
     * client is told whether the Pre listeners moved the pose.
     */
    @Override
    public void submit(S state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        Matrix4f before = new Matrix4f(poseStack.last().pose());
        if (NeoForge.EVENT_BUS.post(new RenderLivingEvent.Pre<T, S, M>(state, this, poseStack)).isCanceled()) {
            return;
        }
        Minecraft.getInstance().livingRendered(state.entityType, !poseStack.last().pose().equals(before));
        poseStack.pushPose();
        poseStack.scale(state.scale, state.scale, state.scale);
        setupRotations(state, poseStack, state.bodyRot, state.scale);
        // Models are authored y-down with their feet at y = 24 pixels.
        poseStack.scale(-1.0F, -1.0F, 1.0F);
        scale(state, poseStack);
        poseStack.translate(0.0F, -1.501F, 0.0F);
        // An invisible body is skipped outright, while the game can still draw it translucent for
        // a viewer allowed to see it. Layers below still run either way.
        if (!state.isInvisible) {
            collector.submitModel(model, state, poseStack, model.renderType(getTextureLocation(state)),
                    state.lightCoords, getOverlayCoords(state, 0.0F), getModelTint(state), null,
                    state.outlineColor, null);
        }
        for (RenderLayer<S, M> layer : layers) {
            layer.submit(poseStack, collector, state.lightCoords, state, state.yRot, state.xRot);
        }
        poseStack.popPose();
        super.submit(state, poseStack, collector, camera);
        NeoForge.EVENT_BUS.post(new RenderLivingEvent.Post<T, S, M>(state, this, poseStack));
    }

    protected void setupRotations(S state, PoseStack poseStack, float bodyRot, float entityScale) {
        if (isShaking(state)) {
            bodyRot += (float) (Math.cos(state.ageInTicks * 3.25F) * Math.PI * 0.4F);
        }
        // Sleeping, spin-attack and upside-down-name poses, which the game applies here, are left
        // out.
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - bodyRot));
        if (state.deathTime > 0.0F) {
            // Falls over sideways during the first 20 ticks of dying.
            float fall = (float) Math.sqrt(Math.max(0.0F, (state.deathTime - 1.0F) / 20.0F * 1.6F));
            poseStack.mulPose(Axis.ZP.rotationDegrees(Math.min(1.0F, fall) * getFlipDegrees()));
        }
    }

    protected float getFlipDegrees() {
        return 90.0F;
    }

    protected boolean isShaking(S state) {
        return false;
    }

    protected void scale(S state, PoseStack poseStack) {
    }

    /** ARGB tint of the model; -1 is none. */
    protected int getModelTint(S state) {
        return -1;
    }

    /** Packed overlay: the white flash amount and the red hurt tint. */
    public static int getOverlayCoords(LivingEntityRenderState state, float whiteOverlayProgress) {
        // The game's OverlayTexture.u truncates without clamping, so a progress of 0.5 gives 7
        // there but 8 here.
        int white = Math.round(Math.max(0.0F, Math.min(1.0F, whiteOverlayProgress)) * 15.0F);
        return OverlayTexture.pack(white, state.hasRedOverlay ? 3 : 10);
    }

    static float rotLerp(float t, float from, float to) {
        return from + t * wrapDegrees(to - from);
    }

    static float wrapDegrees(float degrees) {
        float d = degrees % 360.0F;
        if (d >= 180.0F) {
            d -= 360.0F;
        }
        if (d < -180.0F) {
            d += 360.0F;
        }
        return d;
    }
}
