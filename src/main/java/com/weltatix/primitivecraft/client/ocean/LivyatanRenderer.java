/*
 * Turns the livyatan's current phase and time in that phase into jaw gape, blowhole spout, tail
 * fluke and damped swim values on the shared render state. The base ocean-giant renderer calls
 * pose after clearing those amplitudes, then adds this class's death roll on top. An attack pulse
 * can widen the jaw in any phase except BITE.
 */
package com.weltatix.primitivecraft.client.ocean;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.client.model.LivyatanModel;
import com.weltatix.primitivecraft.entity.ocean.Livyatan;
import com.weltatix.primitivecraft.entity.ocean.OceanGiantPhase;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

/** Renderer for the livyatan. */
public class LivyatanRenderer extends OceanGiantRenderer<Livyatan, LivyatanModel> {

    public static final ModelLayerLocation LAYER = new ModelLayerLocation(PrimitiveCraft.id("livyatan"), "main");
    private static final Identifier TEXTURE = PrimitiveCraft.id("textures/entity/livyatan/livyatan.png");

    public LivyatanRenderer(EntityRendererProvider.Context context) {
        // The 2.8 passed up is the shadow radius.
        super(context, new LivyatanModel(context.bakeLayer(LAYER)), 2.8F);
    }

    @Override
    public Identifier getTextureLocation(OceanGiantRenderState state) {
        return TEXTURE;
    }

    @Override
    protected float deathRoll() {
        // The base renderer eases this toward 110 degrees over the first 30 ticks of dying.
        return 110.0F;
    }

    @Override
    protected void pose(Livyatan entity, OceanGiantRenderState state, float partialTicks) {
        float t = state.phaseTime;
        switch (state.phase) {
            case BITE -> {
                int tell = 10;
                // The jaw eases open across the 10-tick tell, then snaps shut linearly over 2.5
                // ticks. For example, t = 11.25 gives 1 - 1.25 / 2.5 = 0.5.
                state.open = t < tell ? smooth(t / tell) : Math.max(0.0F, 1.0F - (t - tell) / 2.5F);
            }
            case BREATHE -> {
                // Breaths repeat every 50 ticks, starting at t = 10. Java's % keeps the sign, so
                // before t = 10 k is negative and blow stays 0. At t = 17, k = 7 and blow peaks at
                // sin(π/2) = 1.
                float k = (t - 10.0F) % 50.0F;
                state.blow = (k >= 0.0F && k < 14.0F)
                        ? Mth.sin(k / 14.0F * Mth.PI)
                        : 0.0F;
                // Swimming is damped to 60% while breathing.
                state.swimAmp *= 0.6F;
            }
            // The fluke eases up over the first 30 ticks and eases back down between t = 55 and t
            // = 80. It is 0 from t = 80 on.
            case DIVE -> state.fluke = smooth(t / 30.0F)
                    * (1.0F - smooth((t - 55.0F)
                            / 25.0F));
            case RAM -> state.open = 0.12F;
            case FEED -> state.open = 0.30F + 0.30F * Mth.sin(t * 0.45F);
            default -> {
            }
        }
        // An attack tick of 10 gives a gape of 0.7, and the pulse fades as the tick counts down.
        // Math.max keeps any wider gape the phase already set.
        if (entity.getAttackAnimationTick() > 0 && state.phase != OceanGiantPhase.BITE) {
            state.open = Math.max(state.open, entity.getAttackAnimationTick() / 10.0F * 0.7F);
        }
    }
}
