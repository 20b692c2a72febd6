/*
 * Draws a mosquito swarm as a cloud that the model animates from a few values copied off the
 * entity each frame: envelop, windup, agitation, scatter, health fraction, hurt fade and a
 * per-entity seed. Scatter also rises as the swarm dies, so a dying cloud disperses. The model
 * gets no body rotation, and the culling box reaches past the hitbox so the cloud stays drawn
 * while it overhangs.
 */
package com.weltatix.primitivecraft.client.wild;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.client.model.MosquitoSwarmModel;
import com.weltatix.primitivecraft.entity.wild.MosquitoSwarm;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.AABB;

/** Drawn without a shadow. */
public class MosquitoSwarmRenderer extends MobRenderer<MosquitoSwarm, MosquitoSwarmRenderer.State, MosquitoSwarmModel> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(PrimitiveCraft.id("mosquito_swarm"), "main");
    private static final Identifier TEXTURE = PrimitiveCraft.id("textures/entity/mosquito_swarm/mosquito_swarm.png");

    public static class State extends LivingEntityRenderState {
        public float envelop;
        public float windup;
        public float scatter;
        public float agitation;
        /**
         * Starts at full health (1.0), and extraction overwrites it every frame with the current
         * fraction.
         */
        public float health = 1.0F;
        public float hurt;
        public int seed;
    }

    public MosquitoSwarmRenderer(EntityRendererProvider.Context context) {
        super(context, new MosquitoSwarmModel(context.bakeLayer(LAYER)), 0.0F);
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public Identifier getTextureLocation(State state) {
        return TEXTURE;
    }

    @Override
    public void extractRenderState(MosquitoSwarm swarm, State state, float partial) {
        super.extractRenderState(swarm, state, partial);
        state.envelop = swarm.getEnvelop(partial);
        state.windup = swarm.getWindup(partial);
        state.agitation = swarm.getAgitation(partial);
        // Death is a scatter too, ramping in over the first 20 ticks of the death animation.
        state.scatter = Math.max(
            swarm.getScatter(partial),
            Math.min(1.0F, (swarm.deathTime + (swarm.deathTime > 0 ? partial : 0.0F)) / 20.0F)
        );
        // Ranges from 1.0 at full health down to 0.0 at zero health.
        state.health = swarm.getHealth() / swarm.getMaxHealth();
        // Fades linearly over ten ticks: hurtTime 10 at partial 0 gives 1.0, hurtTime 1 at partial
        // 0.5 gives 0.05, and the max keeps it from going below zero.
        state.hurt = swarm.hurtTime > 0 ? Math.max(0.0F, (swarm.hurtTime - partial) / 10.0F) : 0.0F;
        // The entity id keeps each swarm's pattern stable from frame to frame while differing
        // between swarms.
        state.seed = swarm.getId();
    }

    /** No body rotation: the cloud is drawn the same whichever way it faces. */
    @Override
    protected void setupRotations(State state, PoseStack pose, float bodyRot, float scale) {}

    /** Culls against the hitbox inflated by 1.5 blocks on every side. */
    @Override
    protected AABB getBoundingBoxForCulling(MosquitoSwarm swarm) {
        return swarm.getBoundingBox().inflate(1.5);
    }
}
