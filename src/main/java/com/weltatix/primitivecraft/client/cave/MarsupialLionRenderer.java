package com.weltatix.primitivecraft.client.cave;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.client.HerdRenderState;
import com.weltatix.primitivecraft.entity.cave.MarsupialLion;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.Identifier;

/**
 * Renderer for the {@link MarsupialLion}.
 *
 * <p>Pulls the herd gait channels and the lion's behaviour amounts into a
 * {@link State} snapshot, which {@link MarsupialLionModel} turns into pose.
 */
public class MarsupialLionRenderer
		extends MobRenderer<MarsupialLion, MarsupialLionRenderer.State, MarsupialLionModel> {

	public static final ModelLayerLocation LAYER = new ModelLayerLocation(
			PrimitiveCraft.id("marsupial_lion"), "main");

    private static final Identifier TEXTURE = PrimitiveCraft.id(
            "textures/entity/marsupial_lion/marsupial_lion.png");

    /**
     * Per-frame extracted state for the marsupial lion: the gait channels of
     * {@link HerdRenderState} plus the lion's own behaviour amounts; every
     * field is read by {@link MarsupialLionModel}.
     */
    public static class State extends HerdRenderState {
        /** Climb amount 0→1. */
        public float climb;
        /** Climb cycle phase. */
        public float climbPhase;

        /** Behaviour amounts 0→1. */
        public float perch;
        public float tell;
        public float leap;
        public float pin;
        public float stand;
        /**
         * Bite only opens the jaw.
         */
        public float bite;
    }

	public MarsupialLionRenderer(EntityRendererProvider.Context context) {
		// The model is baked from LAYER; the third argument is the shadow radius.
		super(context, new MarsupialLionModel(context.bakeLayer(LAYER)), 0.6F);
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
    public void extractRenderState(MarsupialLion entity, State state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);

        // The herd gait channels are read after the base call so the lion's own amounts below sit
        // on top of a complete snapshot.
        state.readGait(entity, partialTicks);

        // Every amount is sampled at the same partialTicks, keeping the channels in step for the
        // model's blends.
        state.climb = entity.getClimbAnim(partialTicks);
        // The model uses only the fractional part of this phase, so it may grow without wrapping.
        state.climbPhase = entity.getClimbPhase(partialTicks);
        state.perch = entity.getPerchAnim(partialTicks);
        state.tell = entity.getTellAnim(partialTicks);
        state.leap = entity.getLeapAnim(partialTicks);
        state.pin = entity.getPinAnim(partialTicks);
        state.stand = entity.getStandAnim(partialTicks);
        state.bite = entity.getBiteAnim(partialTicks);
    }
}
