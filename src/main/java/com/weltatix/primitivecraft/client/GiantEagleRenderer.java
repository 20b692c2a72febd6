/*
 * Renders the giant eagle. Each frame, extractRenderState copies five indexed animation channels,
 * the strike animation and the bank from the entity. It then derives a body pitch from the last
 * tick's movement, and the model reads all of these values from State.
 */
package com.weltatix.primitivecraft.client;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.client.model.GiantEagleModel;
import com.weltatix.primitivecraft.entity.GiantEagle;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

/**
 * Renders the giant eagle entity.
 *
 * The body pitch is derived from the entity's per-tick climb/dive motion while
 * airborne; on the ground it stays level.
 */
public class GiantEagleRenderer extends MobRenderer<GiantEagle, GiantEagleRenderer.State, GiantEagleModel> {
    /**
     * Holds interpolated animation weights and two angles: pitch, which is derived here, and bank,
     * which is taken from the entity.
     */
    public static class State extends LivingEntityRenderState {
        public float flap;
        public float glide;
        public float dive;
        public float carry;
        public float perch;
        public float strike;
        public float pitch;
        public float bank;
    }

    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(PrimitiveCraft.id("giant_eagle"), "main");
    private static final Identifier TEXTURE =
            PrimitiveCraft.id("textures/entity/giant_eagle/giant_eagle.png");

    public GiantEagleRenderer(EntityRendererProvider.Context context) {
        super(context, new GiantEagleModel(context.bakeLayer(LAYER)), 0.8F);
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public Identifier getTextureLocation(State state) {
        return TEXTURE;
    }

    @Override
    public void extractRenderState(GiantEagle entity, State state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        // Channels 0 to 4 of getAnim are read in order into flap, glide, dive, carry and perch.
        state.flap = entity.getAnim(0, partialTicks);
        state.glide = entity.getAnim(1, partialTicks);
        state.dive = entity.getAnim(2, partialTicks);
        state.carry = entity.getAnim(3, partialTicks);
        state.perch = entity.getAnim(4, partialTicks);
        state.strike = entity.getStrikeAnim(partialTicks);
        state.bank = entity.getBank(partialTicks);

        // pitch from the climb/dive angle; grounded stays level.
        double dy = entity.getY() - entity.yo;
        // pitch comes from whole-tick position deltas without partialTicks, so it stays constant
        // within a tick.
        double flat = Math.hypot(entity.getX() - entity.xo, entity.getZ() - entity.zo);
        // atan2(-dy, flat) makes climbing pitch negative and diving pitch positive. The 0.05 floor
        // keeps near-vertical motion from reaching ninety degrees. The result is scaled by 0.8 and
        // clamped to between -0.6 and 0.9. For example, a dive with dy -0.5 and flat 0.5 gives
        // 0.785 × 0.8 = 0.628. A straight drop with dy -1 and flat 0 gives 1.52 × 0.8 = 1.22,
        // which is clamped to 0.9.
        state.pitch = entity.isGrounded()
                ? 0.0F
                : Mth.clamp(
                        (float) Math.atan2(-dy, Math.max(0.05, flat)) * 0.8F, -0.6F, 0.9F);
    }
}
