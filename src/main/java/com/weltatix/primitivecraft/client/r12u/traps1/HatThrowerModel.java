package com.weltatix.primitivecraft.client.r12u.traps1;

import com.weltatix.primitivecraft.entity.plant.RootedPlant;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.util.Mth;

/**
 * Procedural hat thrower: four vesicle stalks in a cluster. All stalks lean
 * during the attack phases; the aiming stalk's vesicle swells during TELL,
 * collapses on STRIKE and refills while recovering. Each cap shows while its
 * bit in the loaded mask is set.
 */
public class HatThrowerModel extends EntityModel<HatThrowerRenderer.State> {
	/** Peak forward lean of the stalks (rad). */
	public static final float LEAN = 0.380F;
	/** Peak vesicle swell over the baseline scale. */
	public static final float SWELL = 0.55F;

	private final ModelPart cluster;
	private final ModelPart[] stalks = new ModelPart[4];
	private final ModelPart[] vesicles = new ModelPart[4];
	private final ModelPart[] caps = new ModelPart[4];

	public HatThrowerModel(final ModelPart root) {
		super(root);
		this.cluster = root.getChild("base").getChild("cluster");
		for (int i = 0; i < 4; i++) {
			this.stalks[i] = this.cluster.getChild("stalk_" + i);
			this.vesicles[i] = this.stalks[i].getChild("vesicle_" + i);
			this.caps[i] = this.vesicles[i].getChild("cap_" + i);
		}
	}

	@Override
	public void setupAnim(final HatThrowerRenderer.State state) {
		super.setupAnim(state);
		final float t = state.stateTime;
		final float age = state.ageInTicks;
		// Low four bits mark which caps are loaded; bits 4 and 5 hold the aiming stalk index, 0 to
		// 3.
		final int loaded = state.subState & 0b1111;
		final int aiming = (state.subState >> 4) & 0b11;

		// The cluster turns with the body yaw.
		this.cluster.yRot += state.yRot * Mth.DEG_TO_RAD;

		// Lean intensity: rises to 1 in TELL, drops to 0.6 on STRIKE, fades out while recovering.
		final float intensity = switch (state.plantState) {
			// Lean reaches full strength after 6 ticks of TELL; STRIKE eases it to 0.6 over 2
			// ticks, and RECOVERING then takes it from 0.6 to 0 over 12 ticks, so the steps meet
			// without a jump.
			case TELL -> Math.min(1F, t / 6F);
			case STRIKE -> 1F - 0.4F * Math.min(1F, t / 2F);
			case RECOVERING -> Math.max(0F, 0.6F - t / 20F);
			default -> 0F;
		};

		for (int i = 0; i < 4; i++) {
			final ModelPart stalk = this.stalks[i];
			// Additive, like every rotation in this method, on top of the pose that
			// super.setupAnim sets.
			stalk.xRot += LEAN * intensity;
			// Idle sway.
			stalk.zRot += 0.030F * Mth.sin(age * 0.05F + i * 1.7F);

			// The aiming stalk's vesicle swells and trembles in TELL, collapses on
			// STRIKE and grows back while recovering.
			float puff = 1F;
			if (i == aiming) {
				if (state.plantState == RootedPlant.State.TELL) {
					// Swell takes 16 ticks, peaking at a scale of 1.55; tremble starts once past
					// 70 percent, after about 11.2 ticks.
					final float p = Mth.clamp(t / 16F, 0F, 1F);
					puff = 1F + SWELL * p;
					if (p > 0.7F) stalk.zRot += 0.060F * Mth.sin(age * 3.3F);
				} else if (state.plantState == RootedPlant.State.STRIKE) {
					puff = 0.6F;
				} else if (state.plantState == RootedPlant.State.RECOVERING) {
					// Refills from 0.6, the STRIKE scale, back to 1 over 24 ticks, so nothing
					// snaps when the state changes.
					puff = 0.6F + 0.4F * Math.min(1F, t / 24F);
				}
			}
			// Scale is set on every call, never added, so stalks that are not aiming drop back to
			// 1.
			this.vesicles[i].xScale = puff;
			this.vesicles[i].yScale = puff;
			this.vesicles[i].zScale = puff;
			// The cap shows while this vesicle's bit in the loaded mask is set.
			this.caps[i].visible = (loaded & (1 << i)) != 0;
		}

		if (state.deathTime > 0F) {
			final float k = Math.min(1F, state.deathTime / 20F);
			this.cluster.y += 3F * k;
			// On death the stalks droop by up to 0.6 rad over 20 ticks, while the cluster sinks 3
			// units.
			for (final ModelPart stalk : this.stalks) stalk.xRot += 0.6F * k;
		}
	}

	public static LayerDefinition createBodyLayer() {
		// Atlas size is fixed at 64 by 64 here; it must match the texture offsets used in
		// HatThrowerMesh.
		return LayerDefinition.create(HatThrowerMesh.create(), 64, 64);
	}

}
