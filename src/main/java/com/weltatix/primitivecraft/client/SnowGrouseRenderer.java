/*
 * Renders the snow grouse with adult and chick models and textures chosen by the baby flag.
 * extractRenderState fills a HerdRenderState subclass with gait, wing flap values and peck amount
 * for the model to read.
 */
package com.weltatix.primitivecraft.client;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.client.model.SnowGrouseModel;
import com.weltatix.primitivecraft.entity.herd.SnowGrouse;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.AgeableMobRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

/** Adult + chick. {@code flap} and {@code flapSpeed} are interpolated between the
 * entity's previous and current wing values each frame. */
public class SnowGrouseRenderer
        extends AgeableMobRenderer<SnowGrouse, SnowGrouseRenderer.State, SnowGrouseModel> {

    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            PrimitiveCraft.id("snow_grouse"), "main");
    public static final ModelLayerLocation CHICK_LAYER = new ModelLayerLocation(
            PrimitiveCraft.id("snow_grouse_chick"), "main");
    private static final Identifier TEXTURE = PrimitiveCraft.id("textures/entity/snow_grouse/snow_grouse.png");
    private static final Identifier CHICK_TEXTURE = PrimitiveCraft.id("textures/entity/snow_grouse/snow_grouse_chick.png");

    /**
     * Inherits readGait and its gait fields from HerdRenderState.
     */
    public static class State extends HerdRenderState {
        public float flap;
        public float flapSpeed;
        public float peck;
    }

    public SnowGrouseRenderer(EntityRendererProvider.Context context) {
        // 0.3 is the shadow radius, the smallest of these renderers.
        super(context,
                new SnowGrouseModel(context.bakeLayer(LAYER)),
                new SnowGrouseModel(context.bakeLayer(CHICK_LAYER)),
                0.3F);
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public Identifier getTextureLocation(State state) {
        return state.isBaby ? CHICK_TEXTURE : TEXTURE;
    }

    @Override
    public void extractRenderState(SnowGrouse entity, State state,
                                   float partialTicks) {
        // The superclass first fills isBaby and the other shared living-entity fields.
        super.extractRenderState(entity, state, partialTicks);
        state.readGait(entity, partialTicks);
        // Mth.lerp blends last tick's value into this tick's. With oFlap 0.2, flap 0.6 and
        // partialTicks 0.25, flap becomes 0.2 + 0.25 × 0.4 = 0.3.
        state.flap = Mth.lerp(partialTicks, entity.oFlap, entity.flap);
        // flapSpeed is blended the same way, starting from oFlapSpeed.
        state.flapSpeed = Mth.lerp(partialTicks, entity.oFlapSpeed, entity.flapSpeed);
        // The peck amount comes from the entity's own interpolating getter.
        state.peck = entity.getPeckAnim(partialTicks);
    }
}
