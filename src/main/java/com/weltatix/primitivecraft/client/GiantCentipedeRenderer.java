package com.weltatix.primitivecraft.client;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.client.model.GiantCentipedeModel;
import com.weltatix.primitivecraft.entity.fauna.GiantCentipede;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;

/**
 * Client renderer for the {@link GiantCentipede}.
 *
 * <p>The body segments are recomputed per frame by replaying the entity's position trail into a
 * fixed float array on the render state.
 */
public class GiantCentipedeRenderer
        extends MobRenderer<GiantCentipede, GiantCentipedeRenderer.State, GiantCentipedeModel> {
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(PrimitiveCraft.id("giant_centipede"), "main");

    private static final Identifier TEXTURE =
            PrimitiveCraft.id("textures/entity/giant_centipede/giant_centipede.png");

    public static class State extends LivingEntityRenderState {
        /** Body segment data filled from the position trail. */
        public final float[] segments = new float[84];
        public float phase;
        public float amount;
        public float run;
        public float strike;
        public float hunt;
    }

    public GiantCentipedeRenderer(EntityRendererProvider.Context context) {
        super(context, new GiantCentipedeModel(context.bakeLayer(LAYER)), 0.8F);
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
     * Flips the body fully over instead of the default side tilt when the entity dies.
     */
    protected float getFlipDegrees() {
        return 180.0F;
    }

    /** Inflate the culling box — the tail trails well behind the body and would pop at the edges. */
    @Override
    protected AABB getBoundingBoxForCulling(GiantCentipede entity) {
        // Inflation is in blocks: 1.4 on each horizontal side and 0.8 vertically, which adds 2.8
        // blocks of width in total.
        return super.getBoundingBoxForCulling(entity).inflate(1.4, 0.8, 1.4);
    }

    @Override
    public void extractRenderState(GiantCentipede entity, State state, float partialTicks) {
        // The superclass has to run first so state.bodyRot is filled before it is handed to the
        // trail replay.
        super.extractRenderState(entity, state, partialTicks);
        state.phase = entity.gait().phase(partialTicks);
        state.amount = entity.gait().amount(partialTicks);
        state.run = entity.gait().run(partialTicks);
        state.strike = entity.getStrikeAnim(partialTicks);
        state.hunt = entity.getHuntAnim(partialTicks);

        // Replay the trail against the interpolated position and body rotation.
        double x = Mth.lerp(partialTicks, entity.xo, entity.getX());
        double y = Mth.lerp(partialTicks, entity.yo, entity.getY());
        double z = Mth.lerp(partialTicks, entity.zo, entity.getZ());
        // The interpolated x, y and z keep the segments attached to the head between ticks, which
        // raw getX would not. tickCount drives time-based motion, and half the bounding-box width
        // sets the lateral spacing.
        entity.trail().frames(x, y, z, state.bodyRot, entity.getClimbAnim(partialTicks),
                entity.getBbWidth() / 2.0, entity.tickCount, state.segments);
    }
}
