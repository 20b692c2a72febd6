/*
 * Draws the gluewort assassin bug. Each frame extractRenderState samples the entity's gait at the
 * partial tick into phase, amount and run, and its attack swing into bite, on a State from
 * createRenderState that the model then reads.
 */
package com.weltatix.primitivecraft.client.wild;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.client.model.GluewortAssassinBugModel;
import com.weltatix.primitivecraft.entity.plant.GluewortAssassinBug;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;

/** The gluewort's assassin bug, with gait and stab animation values. */
public class GluewortAssassinBugRenderer
        extends MobRenderer<GluewortAssassinBug, GluewortAssassinBugRenderer.State, GluewortAssassinBugModel> {
    /**
     * The constructor bakes this layer, so GluewortClient registers its mesh under the same
     * location.
     */
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(PrimitiveCraft.id("gluewort_assassin_bug"), "main");
    private static final Identifier TEXTURE =
            PrimitiveCraft.id("textures/entity/gluewort/gluewort_assassin_bug.png");

    /**
     * The gait tracker's phase, amount and run, each blended between ticks by partialTicks.
     */
    public static class State extends LivingEntityRenderState {
        public float phase;
        public float amount;
        public float run;
        /** Progress of the attack swing, 0..1; the model turns it into the stab. */
        public float bite;
    }

    public GluewortAssassinBugRenderer(final EntityRendererProvider.Context context) {
        // 0.25F is the shadow radius, a small one to fit the bug.
        super(context, new GluewortAssassinBugModel(context.bakeLayer(LAYER)), 0.25F);
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public Identifier getTextureLocation(final State state) {
        return TEXTURE;
    }

    /**
     * Death flip is 180 degrees, laying the bug on its back.
     */
    protected float getFlipDegrees() {
        return 180F;
    }

    @Override
    public void extractRenderState(final GluewortAssassinBug entity, final State state, final float partialTicks) {
        // The super call fills the shared living-entity fields first. The lines below then add
        // only the bug's own values.
        super.extractRenderState(entity, state, partialTicks);
        state.phase = entity.gait().phase(partialTicks);
        state.amount = entity.gait().amount(partialTicks);
        state.run = entity.gait().run(partialTicks);
        state.bite = entity.getAttackAnim(partialTicks);
    }
}
