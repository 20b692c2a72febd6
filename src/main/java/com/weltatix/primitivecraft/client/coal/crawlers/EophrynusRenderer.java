/*
 * Renders the Eophrynus mob with a fixed texture and the EophrynusModel, passing 0.45 as the
 * shadow radius. Each frame, extractRenderState samples the entity's gait and its bury, tell and
 * leap animations at the partial tick into a State, and the model's setupAnim reads those fields
 * to pose the body, palps and legs.
 */
package com.weltatix.primitivecraft.client.coal.crawlers;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.coal.crawlers.Eophrynus;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;

public class EophrynusRenderer extends MobRenderer<Eophrynus, EophrynusRenderer.State, EophrynusModel> {

    private static final Identifier TEXTURE = PrimitiveCraft.id("textures/entity/eophrynus/eophrynus.png");

    /** Render state carrying the gait and bury/tell/leap fields into the model. */
    public static class State extends LivingEntityRenderState {
        /**
         * phase drives the body bob and the leg cycle, and the model's bob scales with amount
         * times one minus run.
         */
        public float phase;
        public float amount;
        public float run;
        public float bury;
        public float tell;
        public float leap;
    }

    public EophrynusRenderer(EntityRendererProvider.Context context) {
        super(context, new EophrynusModel(EophrynusModel.createBodyLayer().bakeRoot()), 0.45F);
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public Identifier getTextureLocation(State state) {
        return TEXTURE;
    }

    protected float getFlipDegrees() {
        // Death flip angle.
        return 180.0F;
    }

    @Override
    public void extractRenderState(Eophrynus entity, State state, float partialTicks) {
        // The superclass fills the shared living-entity fields first, such as the yRot and
        // ageInTicks the model also reads.
        super.extractRenderState(entity, state, partialTicks);
        state.phase = entity.gait().phase(partialTicks);
        state.amount = entity.gait().amount(partialTicks);
        state.run = entity.gait().run(partialTicks);
        state.bury = entity.getBuryAnim(partialTicks);
        state.tell = entity.getTellAnim(partialTicks);
        state.leap = entity.getLeapAnim(partialTicks);
    }
}
