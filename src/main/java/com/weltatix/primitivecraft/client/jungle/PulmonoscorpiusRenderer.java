/*
 * Draws the Pulmonoscorpius. extractRenderState samples the entity's gait (phase, amount, run) and
 * its tell, strike and burial animations at the frame's partial tick into a State.
 * PulmonoscorpiusModel reads that State in setupAnim to move the legs, tail, pedipalps and body
 * height. The walk bob scales with amount times (1 - run), and buried fades out both the gait and
 * the surface idle motions.
 */
package com.weltatix.primitivecraft.client.jungle;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.jungle.Pulmonoscorpius;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.AABB;

/** Pulmonoscorpius renderer. Extracts the locomotion/display animation state. */
public class PulmonoscorpiusRenderer extends MobRenderer<Pulmonoscorpius, PulmonoscorpiusRenderer.State, PulmonoscorpiusModel> {

    public static final ModelLayerLocation LAYER = new ModelLayerLocation(PrimitiveCraft.id("pulmonoscorpius"), "main");
    private static final Identifier TEXTURE = PrimitiveCraft.id("textures/entity/pulmonoscorpius/pulmonoscorpius.png");

    /** Render state: gait values plus the display (tell/strike) and burial anims. */
    public static class State extends LivingEntityRenderState {
        /**
         * Gait cycle position: the model multiplies it by 2π, so one unit of phase is one full
         * cycle of the body rock.
         */
        public float phase;
        public float amount;
        public float run;
        public float tell;
        public float strike;
        /**
         * Burial weight: at 1 the body drops by 6 units and the leg gait amount becomes zero.
         */
        public float buried;
    }

    public PulmonoscorpiusRenderer(EntityRendererProvider.Context context) {
        super(context, new PulmonoscorpiusModel(context.bakeLayer(LAYER)), 1.4F);
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    /** A single texture for every Pulmonoscorpius. */
    @Override
    public Identifier getTextureLocation(State state) {
        return TEXTURE;
    }

    /** Cover the raised pedipalps, the strike reach and the tail arc above the body. */
    @Override
    protected AABB getBoundingBoxForCulling(Pulmonoscorpius entity) {
        // Adds 2.5 to each horizontal side and 1.6 above and below.
        return super.getBoundingBoxForCulling(entity).inflate(2.5, 1.6, 2.5);
    }

    @Override
    public void extractRenderState(Pulmonoscorpius entity, State state, float partialTicks) {
        // The super call fills ageInTicks and the other shared fields that the model's idle waves
        // read.
        super.extractRenderState(entity, state, partialTicks);
        state.phase = entity.gait().phase(partialTicks);
        state.amount = entity.gait().amount(partialTicks);
        state.run = entity.gait().run(partialTicks);
        state.tell = entity.getTellAnim(partialTicks);
        state.strike = entity.getStrikeAnim(partialTicks);
        state.buried = entity.getBuryAnim(partialTicks);
    }
}
