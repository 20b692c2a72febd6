/*
 * Renders the Roachoid mob with a fixed texture, the 75%-scaled RoachoidModel and a 0.25 shadow
 * radius. extractRenderState copies the gait values and the tell and eat animations, sampled at
 * the partial tick, into a State that RoachoidModel.setupAnim reads each frame.
 */
package com.weltatix.primitivecraft.client.coal.crawlers;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.coal.crawlers.Roachoid;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;

public class RoachoidRenderer extends MobRenderer<Roachoid, RoachoidRenderer.State, RoachoidModel> {

    private static final Identifier TEXTURE = PrimitiveCraft.id("textures/entity/roachoid/roachoid.png");

    /** Render state carrying the gait fields + pose animations into the model. */
    public static class State extends LivingEntityRenderState {
        public float phase;
        public float amount;
        public float run;
        /**
         * tell drives the body rear, wing flare and antenna spread; eat drives the head's feeding
         * nod.
         */
        public float tell;
        public float eat;
    }

    public RoachoidRenderer(EntityRendererProvider.Context context) {
        super(context, new RoachoidModel(RoachoidModel.createBodyLayer().bakeRoot()), 0.25F);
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
    public void extractRenderState(Roachoid entity, State state, float partialTicks) {
        // The superclass runs first to fill the shared fields, such as ageInTicks and yRot, that
        // the model also reads.
        super.extractRenderState(entity, state, partialTicks);
        state.phase = entity.gait().phase(partialTicks);
        state.amount = entity.gait().amount(partialTicks);
        state.run = entity.gait().run(partialTicks);
        state.tell = entity.getTellAnim(partialTicks);
        state.eat = entity.getEatAnim(partialTicks);
    }
}
