package com.weltatix.primitivecraft.client.river;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.river.Jaekelopterus;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;

/** Jaekelopterus's renderer. The state carries the gait values for the leg solve and the swim, bury, tell and
 * grab animations the model reads from {@link Jaekelopterus}. */
public class JaekelopterusRenderer extends MobRenderer<Jaekelopterus, JaekelopterusRenderer.State, JaekelopterusModel> {

    public static final ModelLayerLocation LAYER = new ModelLayerLocation(PrimitiveCraft.id("jaekelopterus"), "main");
    private static final Identifier TEXTURE = PrimitiveCraft.id("textures/entity/jaekelopterus/jaekelopterus.png");

    public static class State extends LivingEntityRenderState {
        /** Gait phase, amount and run blend for the leg solve. */
        public float phase, amount, run;
        /** Swim fraction. */
        public float swim;
        /** Bury fraction - how far the body has sunk. */
        public float bury;
        /** Tell animation fraction. */
        public float tell;
        /** Grab animation fraction. */
        public float grab;
    }

    public JaekelopterusRenderer(EntityRendererProvider.Context context) {
        super(context, new JaekelopterusModel(context.bakeLayer(LAYER)), 0.9f);
    }

    @Override public State createRenderState() { return new State(); }

    @Override public Identifier getTextureLocation(State state) { return TEXTURE; }

    /** Rolls fully onto its back when dying. */
    protected float getFlipDegrees() { return 180.0f; }

    @Override
    protected float getShadowRadius(State state) {
        // A fully buried body keeps 15% of its shadow radius.
        return super.getShadowRadius(state) * (1.0f - 0.85f * state.bury);
    }

    @Override
    public void extractRenderState(Jaekelopterus e, State state, float partialTick) {
        super.extractRenderState(e, state, partialTick);
        // All gait values are sampled at the same partial tick, so the leg solve sees a consistent
        // phase, amount and run.
        state.phase = e.gait().phase(partialTick);
        state.amount = e.gait().amount(partialTick);
        state.run = e.gait().run(partialTick);
        state.swim = e.getSwimAnim(partialTick);
        state.bury = e.getBuryAnim(partialTick);
        state.tell = e.getTellAnim(partialTick);
        state.grab = e.getGrabAnim(partialTick);
    }
}
