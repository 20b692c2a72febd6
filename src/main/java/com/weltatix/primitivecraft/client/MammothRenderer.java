/*
 * Renders the mammoth by switching between an adult and a calf model and texture on the state's
 * baby flag. Each frame, extractRenderState copies saddle and pack flags, animation amounts and
 * gait channels from the entity into a MammothRenderState for the model to read.
 */
package com.weltatix.primitivecraft.client;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.client.model.MammothModel;
import com.weltatix.primitivecraft.entity.Mammoth;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.AgeableMobRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.Identifier;

/** Adult + calf forms, each with its own model layer and texture. */
public class MammothRenderer
        extends AgeableMobRenderer<Mammoth, MammothRenderState, MammothModel> {

    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            PrimitiveCraft.id("mammoth"), "main");
    public static final ModelLayerLocation CALF_LAYER = new ModelLayerLocation(
            PrimitiveCraft.id("mammoth_calf"), "main");
    private static final Identifier TEXTURE = PrimitiveCraft.id("textures/entity/mammoth/mammoth.png");
    private static final Identifier CALF_TEXTURE = PrimitiveCraft.id("textures/entity/mammoth/mammoth_calf.png");

    public MammothRenderer(EntityRendererProvider.Context context) {
        // The trailing 1.4 is the shadow radius, the largest among these renderers.
        super(context,
                new MammothModel(context.bakeLayer(LAYER)),
                new MammothModel(context.bakeLayer(CALF_LAYER)),
                1.4F);
    }

    @Override
    public MammothRenderState createRenderState() {
        return new MammothRenderState();
    }

    @Override
    public Identifier getTextureLocation(MammothRenderState state) {
        return state.isBaby ? CALF_TEXTURE : TEXTURE;
    }

    @Override
    public void extractRenderState(Mammoth entity, MammothRenderState state,
                                   float partialTicks) {
        // The superclass runs first to fill shared living-entity fields such as isBaby.
        super.extractRenderState(entity, state, partialTicks);
        state.saddled = entity.isSaddled();
        state.hasPack = entity.hasPack();
        // Each getter takes partialTicks so the value is blended between ticks. graze comes from
        // the entity's eat animation.
        state.trumpet = entity.getTrumpetAnim(partialTicks);
        state.attack = entity.getAttackAnim(partialTicks);
        state.graze = entity.getEatAnim(partialTicks);
        // phase, amount and run are all sampled from entity.gait() at the same partial tick.
        state.phase = entity.gait().phase(partialTicks);
        state.amount = entity.gait().amount(partialTicks);
        state.run = entity.gait().run(partialTicks);
    }
}
