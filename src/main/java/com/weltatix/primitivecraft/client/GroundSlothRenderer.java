/*
 * Draws the Ground Sloth, with a separate adult and young model and a matching texture for each.
 * Each frame, extractRenderState copies the entity's interpolated animation values into a State,
 * and the model reads only that State. getTextureLocation then picks the texture from the baby
 * flag that the base class sets during extraction.
 */
package com.weltatix.primitivecraft.client;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.client.model.GroundSlothModel;
import com.weltatix.primitivecraft.entity.GroundSloth;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.AgeableMobRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;

/**
 * The Ground Sloth's renderer, with separate adult and young models and textures. The state
 * copies the entity's animation blends for the model.
 */
public class GroundSlothRenderer
		extends AgeableMobRenderer<GroundSloth, GroundSlothRenderer.State, GroundSlothModel> {

	/** The adult model layer. */
	public static final ModelLayerLocation LAYER =
			new ModelLayerLocation(PrimitiveCraft.id("ground_sloth"), "main");
	/** The young model layer. */
	public static final ModelLayerLocation YOUNG_LAYER =
			new ModelLayerLocation(PrimitiveCraft.id("ground_sloth_young"), "main");
	/**
	 * Used for adults; getTextureLocation swaps in YOUNG_TEXTURE when the state is a baby.
	 */
	private static final Identifier TEXTURE =
			PrimitiveCraft.id("textures/entity/ground_sloth/ground_sloth.png");
	private static final Identifier YOUNG_TEXTURE =
			PrimitiveCraft.id("textures/entity/ground_sloth/ground_sloth_young.png");

	/** What the model reads instead of the entity. */
	public static class State extends LivingEntityRenderState {
		public float rear;
		public float browse;
		public float swipe;
		public boolean swipeLeft;
		/**
		 * phase, amount and run come from the entity's gait, the same three values HerdRenderState
		 * reads for herd animals.
		 */
		public float phase;
		public float amount;
		public float run;
		public float scratch;
		public boolean scratchLeft;
		public float sniff;
	}

	/**
	 * The two models are baked from LAYER and YOUNG_LAYER, and the final argument is the shadow
	 * radius.
	 */
	public GroundSlothRenderer(EntityRendererProvider.Context context) {
		super(context,
				new GroundSlothModel(context.bakeLayer(LAYER)),
				new GroundSlothModel(context.bakeLayer(YOUNG_LAYER)),
				1.4F);
	}

	@Override
	public State createRenderState() {
		return new State();
	}

	@Override
	public Identifier getTextureLocation(State state) {
		// isBaby is only valid because super.extractRenderState filled it before this call.
		return state.isBaby ? YOUNG_TEXTURE : TEXTURE;
	}

	@Override
	public void extractRenderState(GroundSloth entity, State state, float partialTicks) {
		// This must come first so that the base fields, including isBaby, are set before the
		// sloth-specific values are added.
		super.extractRenderState(entity, state, partialTicks);
		state.rear = entity.getRearAnim(partialTicks);
		state.browse = entity.getBrowseAnim(partialTicks);
		state.swipe = entity.getSwipeAnim(partialTicks);
		state.swipeLeft = entity.isSwipeLeft();
		// All three gait reads use the same partialTicks, so phase, amount and run stay in step
		// within a frame.
		state.phase = entity.gait().phase(partialTicks);
		state.amount = entity.gait().amount(partialTicks);
		state.run = entity.gait().run(partialTicks);
		state.scratch = entity.getScratchAnim(partialTicks);
		state.scratchLeft = entity.isScratchLeft();
		state.sniff = entity.getSniffAnim(partialTicks);
	}
}
