/*
 * Renders the Euphoberia mob with a fixed texture, a 0.5 shadow radius and a culling box grown to
 * cover its trailing segments. Each frame extractRenderState samples the gait, bristle and coil
 * animations and has the entity's trail write a twelve-segment snapshot into the State, which
 * EuphoberiaModel then applies part by part.
 */
package com.weltatix.primitivecraft.client.coal.crawlers;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.entity.coal.crawlers.Euphoberia;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;

public class EuphoberiaRenderer extends MobRenderer<Euphoberia, EuphoberiaRenderer.State, EuphoberiaModel> {

    private static final Identifier TEXTURE = PrimitiveCraft.id("textures/entity/euphoberia/euphoberia.png");

    /** Render state carrying the gait fields + the trail snapshot into the model. */
    public static class State extends LivingEntityRenderState {
        /** One partial-tick trail snapshot, six floats per segment. */
        public final float[] segments = new float[72];
        public float phase;
        public float amount;
        public float run;
        public float bristle;
        public float coil;
    }

    public EuphoberiaRenderer(EntityRendererProvider.Context context) {
        super(context, new EuphoberiaModel(EuphoberiaModel.createBodyLayer().bakeRoot()), 0.5F);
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

    /**
     * inflate grows the box on both sides of each axis, so it becomes 2 blocks wider in x and z
     * and 1 block taller.
     */
    @Override
    protected AABB getBoundingBoxForCulling(Euphoberia entity) {
        // Trailing segments can reach past the body box.
        return super.getBoundingBoxForCulling(entity).inflate(1.0, 0.5, 1.0);
    }

    @Override
    public void extractRenderState(Euphoberia entity, State state, float partialTicks) {
        // The superclass must run first because it fills state.bodyRot, which the trail call below
        // reads along with the position interpolated from the previous tick (xo) to the current
        // one.
        super.extractRenderState(entity, state, partialTicks);
        // Every value uses the same partialTicks, so gait, animations and snapshot describe one
        // moment between ticks.
        state.phase = entity.gait().phase(partialTicks);
        state.amount = entity.gait().amount(partialTicks);
        state.run = entity.gait().run(partialTicks);
        state.bristle = entity.getBristleAnim(partialTicks);
        state.coil = entity.getCoilAnim(partialTicks);
        // Fill the segment snapshot from the interpolated position and body yaw.
        entity.trail().frames(
                Mth.lerp(partialTicks, entity.xo, entity.getX()),
                Mth.lerp(partialTicks, entity.yo, entity.getY()),
                Mth.lerp(partialTicks, entity.zo, entity.getZ()),
                state.bodyRot,
                0.0F,
                entity.getBbWidth() / 2.0,
                entity.tickCount,
                state.segments);
    }
}
