package com.weltatix.primitivecraft.client.cave;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.cave.GiantWhipSpider;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

/**
 * Renderer for the {@link GiantWhipSpider}.
 *
 * <p>Pulls the stride channels and the tell/strike/hold/crouch amounts into a
 * {@link State} snapshot, which {@link GiantWhipSpiderModel} turns into pose.
 */
public class GiantWhipSpiderRenderer
        extends MobRenderer<GiantWhipSpider, GiantWhipSpiderRenderer.State, GiantWhipSpiderModel> {

    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            PrimitiveCraft.id("giant_whip_spider"), "main");

    private static final Identifier TEXTURE = PrimitiveCraft.id(
            "textures/entity/giant_whip_spider/giant_whip_spider.png");

    /**
     * Per-frame extracted state for the whip spider; every field is read by
     * {@link GiantWhipSpiderModel}.
     */
    public static class State extends LivingEntityRenderState {
        /** Stride gait clock. */
        public float phase;
        /** Motion 0 (still) → 1 (full speed). */
        public float amount;
        /** Walk (0) → run (1). */
        public float run;

        /** Tell amount 0→1. */
        public float tell;
        /** Strike amount 0→1. */
        public float strike;
        /** Hold amount 0→1. */
        public float hold;
        /** Crouch depth 0 (upright) → 1 (crouched). */
        public float crouch;
        /** Whether the spider is climbing. */
        public boolean climbing;
    }

    public GiantWhipSpiderRenderer(EntityRendererProvider.Context context) {
        // The third argument is the shadow radius.
        super(context, new GiantWhipSpiderModel(context.bakeLayer(LAYER)), 0.5F);
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public Identifier getTextureLocation(State state) {
        return TEXTURE;
    }

    /** Death flip: rolls the body fully onto its back. */
    protected float getFlipDegrees() {
        // 180 rolls the corpse fully over.
        return 180.0F;
    }

    @Override
    public void extractRenderState(GiantWhipSpider entity, State state, float partialTicks) {
        // The base call must run first, since its bodyRot and yRot are read and then overwritten
        // below.
        super.extractRenderState(entity, state, partialTicks);
        // The body yaw comes from the stride; the head keeps its world yaw,
        // so its turn is re-derived relative to the new body yaw.
        float head = state.bodyRot + state.yRot;
        // The stride's body yaw replaces the one the base call filled in, so the body faces along
        // the gait.
        state.bodyRot = entity.stride().bodyYaw(partialTicks);
        // Example: body 10°, head turn 20° gives head 30°; with a stride yaw of 40° the turn
        // becomes -10°.
        state.yRot = Mth.wrapDegrees(head - state.bodyRot);
        state.phase = entity.stride().phase(partialTicks);
        state.amount = entity.stride().amount(partialTicks);
        state.run = entity.stride().run(partialTicks);

        state.tell = entity.getTellAnim(partialTicks);
        state.strike = entity.getStrikeAnim(partialTicks);
        state.hold = entity.getHoldAnim(partialTicks);
        state.crouch = entity.getCrouchAnim(partialTicks);
        state.climbing = entity.isClimbing();
    }
}
