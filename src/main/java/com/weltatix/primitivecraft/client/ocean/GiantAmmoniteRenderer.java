/*
 * Renders the GiantAmmonite, whose model is baked straight from its own layer definition instead
 * of through the renderer context. Extraction copies five animation channels and stores half the
 * entity pitch, and only while in water. setupRotations turns that stored pitch into a tilt about
 * a point half a block up.
 */
package com.weltatix.primitivecraft.client.ocean;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.client.model.GiantAmmoniteModel;
import com.weltatix.primitivecraft.entity.ocean.GiantAmmonite;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.AABB;

/**
 * Renders the {@link GiantAmmonite}. While in water the whole model is pitched
 * by half the entity's pitch.
 */
public class GiantAmmoniteRenderer extends MobRenderer<GiantAmmonite,
        GiantAmmoniteRenderer.State, GiantAmmoniteModel> {

    private static final Identifier TEXTURE = PrimitiveCraft.id("textures/entity/giant_ammonite/giant_ammonite.png");

    /** Render state — the animation channels plus the body's pitch. */
    public static class State extends LivingEntityRenderState {
        public float phase;
        public float swim;
        public float jet;
        public float reach;
        public float grab;
        public float pitch;
    }

    public GiantAmmoniteRenderer(EntityRendererProvider.Context context) {
        // Baking createBodyLayer() here means no layer location has to be registered for this
        // model.
        super(context, new GiantAmmoniteModel(GiantAmmoniteModel.createBodyLayer().bakeRoot()), 0.6f);
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public Identifier getTextureLocation(State renderState) {
        return TEXTURE;
    }

    /**
     * The box is widened by 0.8 blocks on every axis.
     */
    @Override
    protected AABB getBoundingBoxForCulling(GiantAmmonite entity) {
        // Tentacles reach beyond the hitbox.
        return super.getBoundingBoxForCulling(entity).inflate(0.8, 0.8, 0.8);
    }

    @Override
    public void extractRenderState(GiantAmmonite entity, State state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        state.phase = entity.getPhase(partialTicks);
        state.swim = entity.getSwim(partialTicks);
        state.jet = entity.getJet(partialTicks);
        state.reach = entity.getReach(partialTicks);
        state.grab = entity.getGrab(partialTicks);

        // Half the entity pitch, and only while in water.
        state.pitch = entity.isInWater() ? state.xRot * 0.5f : 0.0f;
    }

    @Override
    protected void setupRotations(State state, PoseStack poseStack, float bodyYaw, float entityScale) {
        super.setupRotations(state, poseStack, bodyYaw, entityScale);

        // The tilt is skipped during the death animation and when the stored pitch is zero, which
        // also covers any frame out of water.
        if (state.deathTime <= 0.0f && state.pitch != 0.0f) {
            // Negating the pitch makes an xRot of 30 store 15 and rotate the model by -15 degrees
            // about the pivot 0.5 blocks up.
            poseStack.translate(0.0f, 0.5f, 0.0f);
            poseStack.mulPose(Axis.XP.rotationDegrees(-state.pitch));
            poseStack.translate(0.0f, -0.5f, 0.0f);
        }
    }
}
