/*
 * Renders the smilodon with adult and cub models and textures chosen by the baby flag.
 * extractRenderState copies four interpolated stalk, pounce, bite and pin amounts and three gait
 * channels into a State, which the model reads to pose itself.
 */
package com.weltatix.primitivecraft.client;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.client.model.SmilodonModel;
import com.weltatix.primitivecraft.entity.Smilodon;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.AgeableMobRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;

/** Adult + cub. Stalk, pounce, bite and pin animations plus the gait channels are
 * read per frame and fed to the model. */
public class SmilodonRenderer
        extends AgeableMobRenderer<Smilodon, SmilodonRenderer.State, SmilodonModel> {

    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            PrimitiveCraft.id("smilodon"), "main");
    public static final ModelLayerLocation CUB_LAYER = new ModelLayerLocation(
            PrimitiveCraft.id("smilodon_cub"), "main");
    private static final Identifier TEXTURE = PrimitiveCraft.id("textures/entity/smilodon/smilodon.png");
    private static final Identifier CUB_TEXTURE = PrimitiveCraft.id("textures/entity/smilodon/smilodon_cub.png");

    /**
     * Extends LivingEntityRenderState rather than HerdRenderState, so the gait channels are
     * declared here and read directly from entity.gait() instead of through readGait.
     */
    public static class State extends LivingEntityRenderState {
        public float stalk;
        public float pounce;
        public float attack;
        public float pin;
        /** Gait channels, per-frame. */
        public float phase;
        public float amount;
        public float run;
    }

    public SmilodonRenderer(EntityRendererProvider.Context context) {
        // The 0.7 shadow radius matches the musk ox's.
        super(context,
                new SmilodonModel(context.bakeLayer(LAYER)),
                new SmilodonModel(context.bakeLayer(CUB_LAYER)),
                0.7F);
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public Identifier getTextureLocation(State state) {
        return state.isBaby ? CUB_TEXTURE : TEXTURE;
    }

    @Override
    public void extractRenderState(Smilodon entity, State state,
                                   float partialTicks) {
        // The superclass runs first so isBaby and other shared fields are set before this
        // renderer's own fields.
        super.extractRenderState(entity, state, partialTicks);
        state.stalk = entity.getStalkAnim(partialTicks);
        state.pounce = entity.getPounceAnim(partialTicks);
        // The bite animation is stored in the attack field.
        state.attack = entity.getBiteAnim(partialTicks);
        state.pin = entity.getPinAnim(partialTicks);
        // All three gait channels are sampled at the same partial tick from the entity's gait
        // object.
        state.phase = entity.gait().phase(partialTicks);
        state.amount = entity.gait().amount(partialTicks);
        state.run = entity.gait().run(partialTicks);
    }
}
