/*
 * Draws Purussaurus with PurussaurusModel from a State filled once per frame. Most fields are gait
 * and animation values sampled at partialTicks. hold and rest are derived from the entity's state
 * byte, and gape combines the entity's own gape with the rest value, so the order of those last
 * assignments matters.
 */
package com.weltatix.primitivecraft.client.refuge;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.client.model.PurussaurusModel;
import com.weltatix.primitivecraft.entity.refuge.Purussaurus;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.AABB;

public class PurussaurusRenderer extends MobRenderer<Purussaurus, PurussaurusRenderer.State, PurussaurusModel> {

    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(PrimitiveCraft.id("purussaurus"), "main");

    private static final Identifier TEXTURE = PrimitiveCraft.id("textures/entity/purussaurus/purussaurus.png");

    public static class State extends LivingEntityRenderState {
        public float phase;
        public float amount;
        public float run;
        public float swim;
        public float swimPhase;
        public float lunge;
        public float gape;
        public float roll;
        public float hold;
        public float rest;
    }

    public PurussaurusRenderer(EntityRendererProvider.Context ctx) {
        // 1.2F is the shadow radius.
        super(ctx, new PurussaurusModel(ctx.bakeLayer(LAYER)), 1.2F);
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public Identifier getTextureLocation(State s) {
        return TEXTURE;
    }

    @Override
    protected AABB getBoundingBoxForCulling(Purussaurus entity) {
        // Grows the culling box by 4 blocks on each horizontal side and 1 up and down, so parts
        // drawn outside the hitbox are not culled early.
        return super.getBoundingBoxForCulling(entity).inflate(4.0D, 1.0D, 4.0D);
    }

    @Override
    public void extractRenderState(Purussaurus entity, State s, float partialTicks) {
        super.extractRenderState(entity, s, partialTicks);
        s.phase = entity.gait().phase(partialTicks);
        s.amount = entity.gait().amount(partialTicks);
        s.run = entity.gait().run(partialTicks);
        s.swim = entity.getSwimAnim();
        s.swimPhase = entity.getSwimPhase(partialTicks);
        s.lunge = entity.getLungeAnim(partialTicks);
        s.roll = entity.getRollAngle(partialTicks);
        byte st = entity.getState();
        // Only state 4 sets hold, and it is a full 1 or 0.
        s.hold = st == 4 ? 1.0F : 0.0F;
        // States 0 and 1 rest: when still and out of water the jaw hangs slightly open.
        boolean resting = st == 0 || st == 1;
        // This must follow the amount and swim assignments above. With amount 0.25 and swim 0,
        // rest is 0.75; more movement or being in water pushes it toward 0.
        s.rest = resting ? (1.0F - s.amount) * (1.0F - s.swim) : 0.0F;
        // Gape never drops below 0.4 × rest, so with rest 0.75 the jaw is at least 0.3 open even
        // if the gape animation is 0. Outside states 0 and 1, rest is 0 and the entity's gape
        // passes through, floored at 0.
        s.gape = Math.max(entity.getGapeAnim(partialTicks), 0.4F * s.rest);
    }
}
