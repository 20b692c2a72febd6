package com.weltatix.primitivecraft.client.tribe;

import com.weltatix.primitivecraft.PrimitiveCraft;
import com.weltatix.primitivecraft.client.model.TribeGearMesh;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.world.entity.HumanoidArm;

/** A tribesfolk's gear. Two pieces share one mesh: the standard, drawn on the body, and the atlatl, drawn on the main arm. */
public class TribeGearModel extends Model<TribesfolkRenderState> {
	/**
	 * One layer serves both pieces; each TribeGearModel bakes it separately and hides the piece it
	 * does not own.
	 */
	public static final ModelLayerLocation LAYER = new ModelLayerLocation(PrimitiveCraft.id("tribe_gear"), "main");

	public enum Piece { STANDARD, ATLATL }

	private final Piece piece;
	private final ModelPart standard;
	private final ModelPart atlatl;
	/**
	 * Its visibility is set from the state on every frame, independent of which piece this model
	 * draws.
	 */
	private final ModelPart dart; // Child of atlatl so it inherits the atlatl's pose. Only seen while loaded.

	/**
	 * The mesh must have "standard" and "atlatl" under the root and "dart" under "atlatl", or
	 * getChild fails while the layer is built.
	 */
	public TribeGearModel(ModelPart root, Piece piece) {
		super(root, RenderTypes::entityCutout);
		this.piece = piece;
		this.standard = root.getChild("standard");
		this.atlatl = root.getChild("atlatl");
		this.dart = atlatl.getChild("dart");
	}

	public static LayerDefinition createLayer() {
		return LayerDefinition.create(TribeGearMesh.create(), 128, 64);
	}

	@Override
	public void setupAnim(TribesfolkRenderState state) {
		super.setupAnim(state);
		// Exactly one of the two pieces is visible per instance, so one shared mesh can be drawn
		// twice without doubling anything.
		this.standard.visible = this.piece == Piece.STANDARD;
		this.atlatl.visible = this.piece == Piece.ATLATL;
		this.dart.visible = state.dartLoaded;
		// Tilt the atlatl relative to the arm for the current gesture.
		this.atlatl.xRot = TribesfolkModel.atlatlTilt(state);
	}

	/** Draws the gear pieces the render state asks for. */
	static class Layer extends RenderLayer<TribesfolkRenderState, TribesfolkModel> {
		private final TribeGearModel standard;
		private final TribeGearModel atlatl;

		/**
		 * Each piece gets its own baked copy, so setting visibility on one never hides the other.
		 */
		Layer(RenderLayerParent<TribesfolkRenderState, TribesfolkModel> parent, EntityModelSet models) {
			super(parent);
			this.standard = new TribeGearModel(models.bakeLayer(LAYER), Piece.STANDARD);
			this.atlatl = new TribeGearModel(models.bakeLayer(LAYER), Piece.ATLATL);
		}

		@Override
		public void submit(PoseStack poseStack, SubmitNodeCollector collector, int light, TribesfolkRenderState state, float yRot, float xRot) {
			// Nothing is drawn without a gear texture, since it is the only texture used;
			// invisible entities are skipped too.
			if (state.gear == null || state.isInvisible) return;
			int overlay = LivingEntityRenderer.getOverlayCoords(state, 0);
			if (state.standard) {
				poseStack.pushPose();
				// The gear is placed in the parent's root space so it moves with the body's root
				// transform.
				this.getParentModel().root().translateAndRotate(poseStack);
				collector.submitModel(this.standard, state, poseStack, RenderTypes.entityCutout(state.gear), light, overlay, -1, null, state.outlineColor, null);
				poseStack.popPose();
			}
			if (state.atlatl) {
				// The atlatl follows the main arm.
				poseStack.pushPose();
				this.getParentModel().root().translateAndRotate(poseStack);
				// Root then arm, in that order, matching translateToHand so the atlatl lines up
				// with held items.
				this.getParentModel().arm(state.mainArm).translateAndRotate(poseStack);
				// Shift it over when held in the left arm.
				if (state.mainArm == HumanoidArm.LEFT) poseStack.translate(0.125F, 0, 0);
				collector.submitModel(this.atlatl, state, poseStack, RenderTypes.entityCutout(state.gear), light, overlay, -1, null, state.outlineColor, null);
				poseStack.popPose();
			}
		}
	}
}
