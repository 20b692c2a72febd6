/*
 * Renders the spotted woodpecker and copies its flight, clinging and animation values into the
 * render state each frame. The model checks clinging before flying, so a clinging bird takes the
 * trunk pose even if the flying flag is also set.
 */
package com.weltatix.primitivecraft.client.r10.forestlife;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.world.r10.forestlife.SpottedWoodpecker;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.AgeableMobRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

public class SpottedWoodpeckerRenderer
        extends AgeableMobRenderer<SpottedWoodpecker, SpottedWoodpeckerRenderer.State, SpottedWoodpeckerModel> {
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(PrimitiveCraft.id("spotted_woodpecker"), "main");
    public static final ModelLayerLocation BABY_LAYER =
            new ModelLayerLocation(PrimitiveCraft.id("spotted_woodpecker_baby"), "main");
    private static final Identifier TEXTURE =
            PrimitiveCraft.id("textures/entity/spotted_woodpecker/spotted_woodpecker.png");

    /**
     * flap drives the wing beat and the flapping-burst cycle, and drum tilts the head to a pitch
     * of 0.45 + 0.45 × drum while clinging.
     */
    public static class State extends LivingEntityRenderState {
        public boolean flying;
        public boolean clinging;
        public float flap;
        public float drum;
    }

    public SpottedWoodpeckerRenderer(EntityRendererProvider.Context context) {
        // Adult and baby models come from separate layers, and the shadow radius is 0.2.
        super(context, new SpottedWoodpeckerModel(context.bakeLayer(LAYER)),
                new SpottedWoodpeckerModel(context.bakeLayer(BABY_LAYER)), 0.2f);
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
    public void extractRenderState(SpottedWoodpecker entity, State state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        state.flying = entity.isFlying();
        state.clinging = entity.isClinging();
        // Interpolated between the previous and current tick values so wings move smoothly between
        // ticks: flapO 10 and flap 12 at partialTicks 0.25 give 10.5.
        state.flap = Mth.lerp(partialTicks, entity.flapO, entity.flap);
        state.drum = entity.getDrumAnim(partialTicks);
    }
}
