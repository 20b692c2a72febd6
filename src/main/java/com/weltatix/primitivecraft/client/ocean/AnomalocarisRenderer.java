package com.weltatix.primitivecraft.client.ocean;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.client.model.AnomalocarisModel;
import com.weltatix.primitivecraft.entity.ocean.Anomalocaris;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.AABB;

/**
 * Renders the {@link Anomalocaris}. While in water the whole model is pitched
 * about a pivot slightly above the entity origin.
 */
public class AnomalocarisRenderer
        extends MobRenderer<Anomalocaris, AnomalocarisRenderer.State, AnomalocarisModel> {

    /**
     * Texture resolved once and returned for every render state, so every instance shares one
     * skin.
     */
    private static final Identifier TEXTURE = PrimitiveCraft.id("textures/entity/anomalocaris/anomalocaris.png");

    /** Pivot height for the pitch tilt. */
    private static final float PIVOT_Y = 0.30f;

    /** Render state — the animation channels plus the body pitch. */
    public static class State extends LivingEntityRenderState {
        /**
         * Animation channels copied from the entity each frame at the partial tick; the model
         * reads only these, never the entity.
         */
        public float phase;
        public float swim;
        public float tell;
        public float grab;
        public float bite;
        /** Body pitch in degrees, extracted only while in water. */
        public float pitch;
    }

    /**
     * The model is baked directly from its own layer definition rather than through a registered
     * layer location; 0.5 is the shadow radius.
     */
    public AnomalocarisRenderer(EntityRendererProvider.Context context) {
        super(context, new AnomalocarisModel(AnomalocarisModel.createBodyLayer().bakeRoot()), 0.5f);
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
    protected AABB getBoundingBoxForCulling(Anomalocaris entity) {

        // Appendages and tail reach beyond the hitbox.
        return super.getBoundingBoxForCulling(entity).inflate(1.2, 0.5, 1.2);
    }

    /**
     * Runs before setupRotations, so pitch must be set here for the tilt to apply this frame.
     */
    @Override
    public void extractRenderState(Anomalocaris entity, State state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        state.phase = entity.getPhase(partialTicks);
        state.swim = entity.getSwim(partialTicks);
        state.tell = entity.getTell(partialTicks);
        state.grab = entity.getGrab(partialTicks);
        state.bite = entity.getBite(partialTicks);

        // Out of water the body stays level.
        state.pitch = entity.isInWater() ? state.xRot : 0.0f;
    }

    /**
     * The tilt is skipped while dying so it doesn't fight the death roll, and skipped at zero
     * pitch to avoid needless pose work.
     */
    @Override
    protected void setupRotations(State state, PoseStack poseStack, float bodyYaw, float entityScale) {
        super.setupRotations(state, poseStack, bodyYaw, entityScale);
        if (state.deathTime <= 0.0f && state.pitch != 0.0f) {
            // Translate, rotate, translate back: pitches about a point PIVOT_Y above the origin
            // instead of about the feet. The angle is negated to match the model's forward axis.
            poseStack.translate(0.0f, PIVOT_Y, 0.0f);
            poseStack.mulPose(Axis.XP.rotationDegrees(-state.pitch));
            poseStack.translate(0.0f, -PIVOT_Y, 0.0f);
        }
    }
}
