// Stand-in of the host (Minecraft/NeoForge), written from the mod's calls: not the real class.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

/** Copies an entity into a render state, then submits what to draw for that state. */
public abstract class EntityRenderer<T extends Entity, S extends EntityRenderState> {
    protected float shadowRadius;
    private S reusedState;

    protected EntityRenderer(EntityRendererProvider.Context context) {
    }

    public abstract S createRenderState();

    /** The renderer's one reused state, filled from the entity. */
    public final S createRenderState(T entity, float partialTick) {
        if (reusedState == null) {
            reusedState = createRenderState();
        }
        extractRenderState(entity, reusedState, partialTick);
        return reusedState;
    }

    public void extractRenderState(T entity, S state, float partialTick) {
        state.entityType = entity.getType();
        state.x = lerp(partialTick, entity.xo, entity.getX());
        state.y = lerp(partialTick, entity.yo, entity.getY());
        state.z = lerp(partialTick, entity.zo, entity.getZ());
        state.ageInTicks = entity.tickCount + partialTick;
        state.boundingBoxWidth = entity.getBbWidth();
        state.boundingBoxHeight = entity.getBbHeight();
        state.eyeHeight = entity.getEyeHeight();
        state.isInvisible = entity.isInvisible();
        state.shadowRadius = getShadowRadius(state);
    }

    public boolean shouldRender(T entity, Frustum frustum, double camX, double camY, double camZ) {
        // This stub checks only the frustum. The game first asks the entity's own distance check,
        // so here entities at any range count as shown.
        return frustum.isVisible(getBoundingBoxForCulling(entity));
    }

    protected AABB getBoundingBoxForCulling(T entity) {
        return entity.getBoundingBox().inflate(0.5);
    }

    protected float getShadowRadius(S state) {
        return shadowRadius;
    }

    /** The base draws nothing of its own (name tags and shadows are not rebuilt). */
    public void submit(S state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
    }

    static double lerp(float t, double from, double to) {
        return from + t * (to - from);
    }
}
