package com.weltatix.primitivecraft.client;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.client.model.CaveCricketModel;
import com.weltatix.primitivecraft.entity.fauna.CaveCricket;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;

/**
 * Renders the cave cricket. While clinging, the pose stack tips the model up by up to 90 degrees so
 * it sits against the wall it clings to.
 */
public class CaveCricketRenderer extends MobRenderer<CaveCricket, CaveCricketRenderer.State, CaveCricketModel> {
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(PrimitiveCraft.id("cave_cricket"), "main");

    /**
     * The only texture; there is no cub variant for this renderer.
     */
    private static final Identifier TEXTURE =
            PrimitiveCraft.id("textures/entity/cave_cricket/cave_cricket.png");

    /** Upward lift in blocks at full cling, scaled by the cling amount. */
    private static final float ROOST_LIFT = 0.75f;

    /** The cricket's render state — leg cycle, hop, crouch, hush, cling and chirp amounts. */
    public static class State extends LivingEntityRenderState {
        /** The gait phase the legs cycle from. */
        public float phase;

        /** Smoothed gait drive: how strongly the legs swing. */
        public float amount;

        /** The gait's run blend. */
        public float run;

        /** The hop animation amount. */
        public float hop;

        /** The crouch animation amount. */
        public float crouch;

        /** The hush animation amount. */
        public float hush;

        /** 0 = on the floor, 1 = clung to a wall. */
        public float cling;

        /** 0 = silent, 1 = chirping. */
        public float chirp;

        /** The cricket's half-width in blocks, used to pivot the cling rotation. */
        public float halfWidth;
    }

    public CaveCricketRenderer(EntityRendererProvider.Context context) {
        // A small shadow radius of 0.18 blocks, fitting a small body.
        super(context, new CaveCricketModel(context.bakeLayer(LAYER)), 0.18f);
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public Identifier getTextureLocation(State state) {
        return TEXTURE;
    }

    /** Death flip angle. */
    @Override
    protected float getFlipDegrees() {
        // Turns the model fully over on death, instead of the usual sideways tip.
        return 180.0f;
    }

    @Override
    public void extractRenderState(CaveCricket entity, State state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        state.phase = entity.gait().phase(partialTick);
        state.amount = entity.gait().amount(partialTick);
        state.run = entity.gait().run(partialTick);
        state.hop = entity.getHopAnim(partialTick);
        state.crouch = entity.getCrouchAnim(partialTick);
        state.hush = entity.getHushAnim(partialTick);
        state.cling = entity.getClingAnim(partialTick);
        // Read straight from the entity with no partial-tick blend, because the chirp hook already
        // eases it once per tick.
        state.chirp = entity.chirpLevel;
        // Stored so setupRotations can pivot about the body's front edge; for example a
        // 0.4-block-wide cricket pivots 0.2 blocks forward.
        state.halfWidth = entity.getBbWidth() / 2.0f;
    }

    @Override
    protected void setupRotations(State state, PoseStack poseStack, float bodyRot, float entityScale) {
        super.setupRotations(state, poseStack, bodyRot, entityScale);
        // Skipped while dying, so the death flip acts on an upright pose and the two rotations
        // never stack.
        if (state.cling > 0.0f && state.deathTime <= 0.0f) {
            // Lift, then rotate about the front edge toward vertical, then shift back by the half-width
            poseStack.translate(0.0f, ROOST_LIFT * state.cling, -state.halfWidth);
            // Scales with cling: 0.5 gives a 45-degree tilt and a lift of 0.375 blocks.
            poseStack.mulPose(Axis.XP.rotationDegrees(90.0f * state.cling));
            // Undoes the front-edge shift after the rotation, so the turn pivots on that edge and
            // not on the centre.
            poseStack.translate(0.0f, 0.0f, state.halfWidth);
        }
    }
}
