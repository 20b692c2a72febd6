/*
 * Turns the megalodon's phase and time in that phase into jaw gape, display, roll, stun and swim
 * values on the shared render state. It relies on the base renderer having zeroed those amplitudes
 * first. The pitch it reads is the view pitch extracted just before pose. An attack pulse widens
 * the jaw outside BITE.
 */
package com.weltatix.primitivecraft.client.ocean;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.client.model.MegalodonModel;
import com.weltatix.primitivecraft.entity.ocean.Megalodon;
import com.weltatix.primitivecraft.entity.ocean.OceanGiantPhase;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

/** Renderer for the megalodon. */
public class MegalodonRenderer extends OceanGiantRenderer<Megalodon, MegalodonModel> {

    public static final ModelLayerLocation LAYER = new ModelLayerLocation(PrimitiveCraft.id("megalodon"), "main");
    private static final Identifier TEXTURE = PrimitiveCraft.id("textures/entity/megalodon/megalodon.png");

    public MegalodonRenderer(EntityRendererProvider.Context context) {
        // The 2.5 passed up is the shadow radius.
        super(context, new MegalodonModel(context.bakeLayer(LAYER)), 2.5F);
    }

    @Override
    public Identifier getTextureLocation(OceanGiantRenderState state) {
        return TEXTURE;
    }

    @Override
    protected float deathRoll() {
        // The base renderer eases this toward 170 degrees over 30 ticks of dying.
        return 170.0F;
    }

    @Override
    protected void pose(Megalodon entity, OceanGiantRenderState state, float partialTicks) {
        float t = state.phaseTime;
        switch (state.phase) {
            case BITE -> {
                int tell = 10;
                // The jaw opens over the 10-tick tell, then closes over 3 ticks.
                state.open = t < tell ? smooth(t / tell) : Math.max(0.0F, 1.0F - (t - tell) / 3.0F);
                // Display reaches full at t = 6, before the tell ends, holds there, and then falls
                // linearly over 6 ticks after the tell.
                state.display = t < tell ? smooth(t / 6.0F) : Math.max(0.0F, 1.0F - (t - tell) / 6.0F);
            }
            case STALK -> {
                state.roll = -9.0F;
                // A fixed -9 degree lean. Display ramps in only between t = 80 and t = 120, for
                // example 0.5 at t = 100.
                state.display = smooth((t - 80.0F) / 40.0F);
            }
            // The jaw gapes to 0.6 only while pitch is below -30 degrees.
            case RAM -> state.open = state.pitch < -30.0F ? 0.6F : 0.1F;
            // Out of the water the jaw is always fully open, whatever the pitch.
            case BREACH -> state.open = (state.pitch < -20.0F || !entity.isInWater()) ? 1.0F : 0.25F;
            case STUNNED -> {
                state.stunned = 1.0F;
                state.open = 0.2F;
                // Roll swings between 17 and 33 degrees around 25.
                state.roll = 25.0F + 8.0F * Mth.sin(t * 0.3F);
                state.swimAmp *= 0.3F;
            }
            case THRASH -> {
                state.open = 0.5F;
                // This sets an absolute swim amplitude rather than scaling the interpolated one.
                state.swimAmp = 1.5F;
                state.bend = 1.2F * Mth.sin(t * 0.9F);
            }
            case FEED -> state.open = 0.35F + 0.35F * Mth.sin(t * 0.5F);
            default -> {
            }
        }
        if (entity.getAttackTick() > 0 && state.phase != OceanGiantPhase.BITE) {
            // An attack tick of 10 gives a gape of 0.6. Math.max keeps a wider phase gape.
            state.open = Math.max(state.open, entity.getAttackTick() / 10.0F * 0.6F);
        }
    }
}
