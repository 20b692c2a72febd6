package com.weltatix.primitivecraft.client.shell;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.shell.SpiderCrab;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.AABB;

/**
 * Renderer for {@link SpiderCrab}. The render state is filled field-by-field in
 * {@link #extractRenderState(SpiderCrab, State, float)}.
 */
public class SpiderCrabRenderer
        extends MobRenderer<SpiderCrab, SpiderCrabRenderer.State, SpiderCrabModel> {

    /**
     * Per-frame animation inputs read by SpiderCrabModel, each interpolated at the partial tick.
     */
    public static class State extends LivingEntityRenderState {
        /** Walk-clip phase, in turns. */
        public float phase;

        /** Blended walk amount, for the foot-fall body dip. */
        public float amount;

        /** 0 walk, → 1 run. */
        public float run;

        /** Threat-tell progress 0→1. */
        public float tell;

        /** Harpoon-pin progress 0→1. */
        public float pin;

        /** Crouch progress 0→1; the crab folds down on its legs. */
        public float crouch;
    }

    private static final Identifier TEXTURE =
            PrimitiveCraft.id("textures/entity/spider_crab/spider_crab.png");

    public SpiderCrabRenderer(EntityRendererProvider.Context context) {
        super(
                context,
                new SpiderCrabModel(SpiderCrabModel.createBodyLayer().bakeRoot()),
                1.0f);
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
     * The dead crab rolls a full 180 degrees onto its back.
     */
    protected float getFlipDegrees() {
        return 180f;
    }

    /**
     * Wide + low — pad it so the frustum doesn't pop the model at screen edges when the real part
     * is still on screen.
     */
    @Override
    protected AABB getBoundingBoxForCulling(SpiderCrab entity) {
        // The legs stretch well past the hitbox. The culling box is padded by 1.4 blocks on each
        // side and 0.6 vertically.
        return super.getBoundingBoxForCulling(entity).inflate(1.4, 0.6, 1.4);
    }

    @Override
    public void extractRenderState(SpiderCrab entity, State state, float partialTicks) {
        // This has to run first so the base fields such as ageInTicks and yRot are set before
        // setupAnim reads them.
        super.extractRenderState(entity, state, partialTicks);
        state.phase = entity.gait().phase(partialTicks);
        state.amount = entity.gait().amount(partialTicks);
        state.run = entity.gait().run(partialTicks);
        state.tell = entity.getTellAnim(partialTicks);
        state.pin = entity.getPinAnim(partialTicks);
        state.crouch = entity.getCrouchAnim(partialTicks);
    }
}
