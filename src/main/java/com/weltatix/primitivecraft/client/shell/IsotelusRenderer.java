/*
 * Supplies the trilobite model with its per-frame State. extractRenderState copies the gait's
 * phase, amount and run, plus the roll-up progress, each sampled at the partial tick, and
 * IsotelusModel.setupAnim reads them to pose the body. The shadow radius is 0.4.
 */
package com.weltatix.primitivecraft.client.shell;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.shell.Isotelus;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;

public class IsotelusRenderer extends MobRenderer<Isotelus, IsotelusRenderer.State, IsotelusModel> {
    private static final Identifier TEXTURE =
            PrimitiveCraft.id("textures/entity/isotelus/isotelus.png");

    public static class State extends LivingEntityRenderState {
        public float phase, amount, run, roll;
    }

    public IsotelusRenderer(EntityRendererProvider.Context context) {
        super(context, new IsotelusModel(IsotelusModel.createBodyLayer().bakeRoot()), 0.4f);
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public Identifier getTextureLocation(State state) {
        return TEXTURE;
    }

    /**
     * A 180-degree death tilt turns the body fully over.
     */
    protected float getFlipDegrees() {
        return 180f;
    }

    @Override
    public void extractRenderState(Isotelus entity, State state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        state.phase = entity.gait().phase(partialTicks);
        state.amount = entity.gait().amount(partialTicks);
        state.run = entity.gait().run(partialTicks);
        state.roll = entity.getRollAnim(partialTicks);
    }
}
