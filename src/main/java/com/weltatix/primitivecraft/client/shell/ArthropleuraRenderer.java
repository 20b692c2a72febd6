/*
 * Links the Arthropleura entity to its segmented model. Each frame extractRenderState copies gait
 * and animation progress into a State and fills the State's 96-float segment buffer from the
 * entity's trail at the interpolated position. ArthropleuraModel.setupAnim then applies that
 * buffer. The shadow radius is 1.0.
 */
package com.weltatix.primitivecraft.client.shell;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.shell.Arthropleura;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.AABB;

public class ArthropleuraRenderer extends MobRenderer<Arthropleura, ArthropleuraRenderer.State, ArthropleuraModel> {
    private static final Identifier TEXTURE =
            PrimitiveCraft.id("textures/entity/arthropleura/arthropleura.png");

    public static class State extends LivingEntityRenderState {
        /**
         * Six floats per segment for sixteen segments; allocated once per State and rewritten in
         * place by the trail each frame.
         */
        public final float[] segments = new float[96];
        public float phase, amount, run, rear, crush;
    }

    public ArthropleuraRenderer(EntityRendererProvider.Context context) {
        super(context, new ArthropleuraModel(ArthropleuraModel.createBodyLayer().bakeRoot()), 1.0f);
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
     * Death tilt angle used by the living-entity renderer; 180 turns the body fully over instead
     * of onto its side.
     */
    protected float getFlipDegrees() {
        return 180f;
    }

    @Override
    protected AABB getBoundingBoxForCulling(Arthropleura entity) {
        // Segments stretch the mesh well beyond the core hitbox.
        return super.getBoundingBoxForCulling(entity).inflate(2.2D, 0.8D, 2.2D);
    }

    @Override
    public void extractRenderState(Arthropleura entity, State state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        state.phase = entity.gait().phase(partialTicks);
        state.amount = entity.gait().amount(partialTicks);
        state.run = entity.gait().run(partialTicks);
        state.rear = entity.getRearAnim(partialTicks);
        state.crush = entity.getCrushAnim(partialTicks);

        // Segment transforms from the position at this partial tick and the render yaw.
        entity.trail().frames(net.minecraft.util.Mth.lerp(partialTicks, entity.xo, entity.getX()),
                net.minecraft.util.Mth.lerp(partialTicks, entity.yo, entity.getY()),
                net.minecraft.util.Mth.lerp(partialTicks, entity.zo, entity.getZ()),
                state.bodyRot, 0.0f, entity.getBbWidth() / 2.0, entity.tickCount, state.segments);
    }
}
