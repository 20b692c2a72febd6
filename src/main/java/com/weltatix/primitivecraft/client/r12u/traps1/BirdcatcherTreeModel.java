package com.weltatix.primitivecraft.client.r12u.traps1;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.util.Mth;

/**
 * Procedural birdcatcher tree. Six chains hang around the crown, each carrying
 * seeds whose visibility follows one bit of the render sub-state.
 * {@code setupAnim} sways the crown and chains, swings the chains while the
 * alert bit is set, and lowers the crown while dying.
 */
public class BirdcatcherTreeModel extends EntityModel<BirdcatcherTreeRenderer.State> {
	/** Chain swing amplitude (rad) while alert. */
	public static final float SWING = 0.16F;

	private final ModelPart crown;
	/**
	 * Index i here matches chain_i and seeds_i in the mesh and bit i of the sub-state.
	 */
	private final ModelPart[] chains = new ModelPart[6];
	private final ModelPart[] seeds = new ModelPart[6];

	public BirdcatcherTreeModel(final ModelPart root) {
		super(root);
		final ModelPart trunk = root.getChild("trunk");
		this.crown = trunk.getChild("crown");
		for (int i = 0; i < 6; i++) {
			this.chains[i] = trunk.getChild("chain_" + i);
			// seeds are a child of their own chain, so they swing with it
			this.seeds[i] = this.chains[i].getChild("seeds_" + i);
		}
	}

	@Override
	public void setupAnim(final BirdcatcherTreeRenderer.State state) {
		super.setupAnim(state);
		final float age = state.ageInTicks;
		// Bit 0x40 sits just above the six seed bits 0 to 5, so the alert flag and the seed mask
		// never overlap.
		final boolean open = (state.subState & 0x40) != 0;

		// Facing direction from the body yaw.
		final float yaw = state.yRot * Mth.DEG_TO_RAD;
		// Unit vector of the facing direction; swing is split into xRot and zRot with it, so
		// chains swing along the facing direction whatever the yaw.
		final float fwdX = -Mth.sin(yaw);
		final float fwdZ = -Mth.cos(yaw);

		// Idle crown breathing.
		this.crown.zRot += 0.010F * Mth.sin(age * 0.03F);

		for (int i = 0; i < 6; i++) {
			// Phase offsets of 1.3 rad per chain stop the six chains from wobbling in step.
			final float ph = i * 1.3F;
			final float wobble = 0.035F * Mth.sin(age * 0.07F + ph);
			// while alert the chains swing along the facing direction
			final float act = open ? SWING * (0.8F + 0.2F * Mth.sin(age * 0.2F + i)) : 0F;
			this.chains[i].xRot += act * fwdZ + wobble;
			this.chains[i].zRot += -act * fwdX + 0.60F * wobble;
			// one sub-state bit per chain decides whether its seeds show
			this.seeds[i].visible = (state.subState & (1 << i)) != 0;
		}

		if (state.deathTime > 0F) {
			// Crown drop ramps over 20 ticks and then holds, reaching at most 4 units.
			final float t = Math.min(1F, state.deathTime / 20F);
			this.crown.y += 4F * t; // crown wilts down
		}
	}

	public static LayerDefinition createBodyLayer() {
		return LayerDefinition.create(BirdcatcherTreeMesh.create(), BirdcatcherTreeMesh.TEXTURE_WIDTH, BirdcatcherTreeMesh.TEXTURE_HEIGHT);
	}

}
