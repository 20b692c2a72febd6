package com.weltatix.primitivecraft.client.model;

import static com.weltatix.primitivecraft.client.model.PitMawPose.*;

import com.weltatix.primitivecraft.client.wild.PitMawRenderer;
import com.weltatix.primitivecraft.entity.plant.RootedPlant;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.util.Mth;

/**
 * The Pit Maw model: a base with two jaw flaps, a pit, a throat holding the
 * screws, and a ring of stalks each carrying a flower. All motion comes from
 * {@link #pose}.
 */
public class PitMawModel extends EntityModel<PitMawRenderer.State> {

	/** Stalk directions around the rim, in degrees. */
	private static final float[] STALK_ANGLES = {8f, 58f, 108f, 160f, 208f, 262f, 312f};
	/**
	 * Each screw is looked up as "screw_" plus its index under the throat, so the mesh must define
	 * exactly this many.
	 */
	private static final int SCREWS = 3;

	private final ModelPart base;
	private final ModelPart flapN;
	private final ModelPart flapS;
	private final ModelPart pit;
	private final ModelPart throat;
	/**
	 * Stalks and flowers are indexed in step with STALK_ANGLES; part names "stalk_i" and
	 * "flower_i" must exist for every angle.
	 */
	private final ModelPart[] stalks = new ModelPart[STALK_ANGLES.length];
	private final ModelPart[] flowers = new ModelPart[STALK_ANGLES.length];
	private final ModelPart[] screws = new ModelPart[SCREWS];

	public PitMawModel(ModelPart root) {
		super(root);
		this.base = root.getChild("base");
		this.flapN = this.base.getChild("flap_n");
		this.flapS = this.base.getChild("flap_s");
		this.pit = this.base.getChild("pit");
		this.throat = this.base.getChild("throat");
		for (int i = 0; i < STALK_ANGLES.length; i++) {
			this.stalks[i] = this.base.getChild("stalk_" + i);
			this.flowers[i] = this.stalks[i].getChild("flower_" + i);
		}
		// Screws hang from the throat, so hiding the throat also hides every screw.
		for (int i = 0; i < SCREWS; i++) {
			this.screws[i] = this.throat.getChild("screw_" + i);
		}
	}

	public static LayerDefinition createBodyLayer() {
		return LayerDefinition.create(PitMawMesh.create(), 128, 128);
	}

	@Override
	public void setupAnim(PitMawRenderer.State state) {
		super.setupAnim(state);

		// pose returns {flap, lean, vertical offset, screw rotation}; indices 0 to 3 below follow
		// that order.
		float[] p = pose(state.plantState, state.stateTime, state.subState, state.deep);
		float flap = p[0];
		float lean = p[1];
		// Only RECOVERING with sub-state 5 counts as torn; other recovery sub-states keep full
		// stalks and flowers.
		boolean torn = state.plantState == RootedPlant.State.RECOVERING && state.subState == 5;

		// The two flaps pitch in opposite directions around their hinges.
		this.flapN.xRot -= flap;
		// The opposite signs make a positive flap open both flaps outward, since they face each
		// other across the pit.
		this.flapS.xRot += flap;
		// Model y grows downward, so subtracting the offset raises the base.
		this.base.y -= p[2];

		// The throat only shows on deep plants.
		this.pit.visible = true;
		this.throat.visible = state.deep;

		for (int i = 0; i < STALK_ANGLES.length; i++) {
			// Worked angle: 90 degrees gives dx 0 and dz 1, so the whole lean goes into xRot and
			// none into zRot.
			float a = STALK_ANGLES[i] * Mth.DEG_TO_RAD;
			float dx = Mth.cos(a);
			float dz = Mth.sin(a);
			// The per-index phase offset of 1.3 rad keeps neighbouring stalks from swaying in
			// unison.
			float sway = SWAY * Mth.sin(state.ageInTicks * 0.06f + i * 1.3f);
			// Lean tilts each stalk outward along its own direction; the flowers nod with it.
			this.stalks[i].xRot += lean * dz;
			this.stalks[i].zRot += -lean * dx + sway;
			// Dividing by 0.42 (LEAN_IN) scales the nod to 1 at full strike lean, so a full lean
			// nods the flower by NOD times 0.5, which is 0.15 rad.
			this.flowers[i].xRot += NOD * lean / 0.42f * 0.5f;
			if (torn) {
				// Torn off: the stalks shrink to stubs and lose their flowers.
				this.stalks[i].yScale = STUB;
			}
			// Set on every call so flowers come back once the torn sub-state ends.
			this.flowers[i].visible = !torn;
		}

		// Neighbouring screws turn in opposite directions.
		for (int i = 0; i < SCREWS; i++) {
			// Even indices turn with the rotation and odd ones against it.
			this.screws[i].yRot += p[3] * (i % 2 == 0 ? 1f : -1f);
		}
	}

	/**
	 * Smoothstep on k clamped to [0,1]: k 0.5 gives 0.5, and k 0.25 gives 0.15625, with zero slope
	 * at both ends.
	 */
	private static float smooth(float k) {
		k = Mth.clamp(k, 0f, 1f);
		return k * k * (3f - 2f * k);
	}

	/** A bite flash that peaks at {@code t=14} and every digest interval after, fading over 4 ticks. */
	private static float bitePulse(float t) {
		// positiveModulo keeps the phase in [0, 20) for t below 14 too. For example t 16 gives
		// phase 2 and pulse 0.5, and t 10 gives phase 16 and pulse 0.
		float phase = Mth.positiveModulo(t - 14f, DIGEST_INTERVAL);
		return Math.max(0f, 1f - phase / 4f);
	}

	/**
	 * The pose for a plant state, ticks in that state, sub-state and depth.
	 *
	 * @return {flap (+=open), lean, vertical offset, screw rotation}
	 */
	public static float[] pose(RootedPlant.State state, float t, int sub, boolean deep) {
		// Deep plants open their flaps much wider.
		float o = deep ? FLAP_OPEN : FLAP_SHALLOW_MAX;
		switch (state) {
			case TELL: {
				// The tell ramps in over its first 4 ticks, so there is no snap at the state
				// change.
				float k = Math.min(1f, t / 4f);
				float q = Mth.sin(t * QUIVER_RATE);
				return new float[] {
					(FLAP_TELL + QUIVER * q) * k,
					0.06f * Mth.sin(t * 3.3f) * k, JITTER * q * k, 0f };
			}
			case STRIKE: {
				// Sub-state 2 is the wedged gape: the flaps stop at STUCK instead of the full
				// opening.
				if (sub == 2) {
					float k = Math.min(1f, t / OPEN_TICKS);
					return new float[] {
						STUCK * k * k, // gape wedged open
						LEAN_IN * k, 0f, 0f };
				}
				float flap;
				if (t < OPEN_TICKS) {
					float k = t / OPEN_TICKS;
					// The square makes the opening ease in; at t 1 it is a quarter of o.
					flap = o * k * k; // opens fast
				} else if (t < CLOSE_FROM) {
					flap = o; // bite hold
				} else {
					// Closes across ticks 3 to 6. At t 4.5 the smoothstep is 0.5, so the flaps are
					// half open.
					flap = o * (1f - smooth((t - CLOSE_FROM) / (STRIKE_TICKS - CLOSE_FROM)));
				}
				return new float[] { flap, LEAN_IN * Math.min(1f, t / OPEN_TICKS), 0f, 0f };
			}
			case HOLDING: {
				float pulse = bitePulse(t);
				if (sub == 2) {
					return new float[] {
						STUCK + 0.05f * pulse,
						DROOP + 0.05f * pulse,
						0.25f * pulse, 0f };
				}
				// The flaps bulge with every bite pulse.
				float bulge = BULGE * (0.4f + 0.6f * pulse);
				// BULGE is negative, so the flaps press shut, tightest (-0.1) at the pulse peak
				// and -0.04 between pulses.
				return new float[] { bulge + 0.015f * Mth.sin(t * 0.9f), DROOP,
					0.3f * pulse, t * SCREW_RATE };
			}
			case DIGESTING: // slow bulge and a slower screw turn
				return new float[] { BULGE * (0.6f + 0.2f * Mth.sin(t * 0.07f)), DROOP,
					0f, t * SCREW_RATE * 0.4f };
			case RECOVERING: {
				// The lean eases from DROOP to 0 over 40 ticks; past that the clamp in smooth
				// holds it at 0.
				float leanBack = DROOP * (1f - smooth(t / 40f)); // stalks straighten up
				if (sub == 3 || sub == 4 || sub == 5) {
					// The flaps open linearly over 2 ticks, then ease shut over the next 8 ticks.
					float flap = t < OPEN_TICKS
							? o * (t / OPEN_TICKS) // flaps crack open
							: o * (1f - smooth((t - OPEN_TICKS) / 8f));
					return new float[] { flap, leanBack, 0f, 0f };
				}
				return new float[] { 0f, leanBack, 0f, 0f };
			}
			default: // other states rest
				return new float[] { 0f, 0f, 0f, 0f };
		}
	}
}
