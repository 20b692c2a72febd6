/*
 * Draws the Dunkleosteus by copying five animation channels from the entity into a reusable state
 * during extraction. setupRotations then runs the vanilla rotations followed by a clamped pitch
 * tilt. The tilt is skipped during the death animation, and the culling box is widened around the
 * hitbox.
 */
package com.weltatix.primitivecraft.client.ocean;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.client.model.DunkleosteusModel;
import com.weltatix.primitivecraft.entity.ocean.Dunkleosteus;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;

/**
 * Renders the {@link Dunkleosteus} and pitches the whole model, clamped, about
 * a pivot near its middle.
 */
public class DunkleosteusRenderer
        extends MobRenderer<Dunkleosteus, DunkleosteusRenderer.State, DunkleosteusModel> {

    /**
     * The constructor bakes this layer through the renderer context, so a layer definition must be
     * registered under this location first.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            PrimitiveCraft.id("dunkleosteus"), "main");
    private static final Identifier TEXTURE = PrimitiveCraft.id("textures/entity/dunkleosteus/dunkleosteus.png");

    /** Pivot height for the pitch tilt. */
    private static final float MIDDLE = 0.425f;

    /** Render state — the animation channels as plain floats. */
    public static class State extends LivingEntityRenderState {
        public float tail;
        public float swim;
        public float plates;
        public float gape;
        /**
         * Holds -1 until the first extraction overwrites it with getSnap.
         */
        public float snap = -1.0f;
    }

    public DunkleosteusRenderer(EntityRendererProvider.Context context) {
        super(context, new DunkleosteusModel(context.bakeLayer(LAYER)), 0.5f);
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public Identifier getTextureLocation(State renderState) {
        return TEXTURE;
    }

    @Override
    public void extractRenderState(Dunkleosteus entity, State state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        state.tail = entity.getTailAnimation(partialTicks);
        // The model's plates channel is fed from the entity's spikes animation value.
        state.plates = entity.getSpikesAnimation(partialTicks);
        state.gape = entity.getGape(partialTicks);
        state.snap = entity.getSnap(partialTicks);
        state.swim = entity.getSwim(partialTicks);
    }

    @Override
    protected void setupRotations(State state, PoseStack poseStack, float bodyYaw, float entityScale) {
        // The vanilla yaw and death rotations are applied first, so the tilt below happens in the
        // body's own yawed frame.
        super.setupRotations(state, poseStack, bodyYaw, entityScale);

        // Pitch about the middle, clamped to ±45 degrees; not while dying.
        if (state.deathTime <= 0.0f) {
            // Translating up, rotating and translating back makes the pitch turn about a point
            // MIDDLE blocks above the origin instead of the feet; an xRot of 60 is clamped to 45
            // degrees.
            poseStack.translate(0.0f, MIDDLE, 0.0f);
            poseStack.mulPose(Axis.XP.rotationDegrees(Mth.clamp(state.xRot, -45.0f, 45.0f)));
            poseStack.translate(0.0f, -MIDDLE, 0.0f);
        }
    }

    /**
     * The box is widened by 1.6 blocks on each horizontal side and by 0.5 vertically.
     */
    @Override
    protected AABB getBoundingBoxForCulling(Dunkleosteus entity) {

        // The tail swings beyond the hitbox.
        return super.getBoundingBoxForCulling(entity).inflate(1.6, 0.5, 1.6);
    }
}
