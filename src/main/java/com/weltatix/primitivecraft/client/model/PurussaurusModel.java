package com.weltatix.primitivecraft.client.model;

import com.weltatix.primitivecraft.client.refuge.PurussaurusRenderer;
import com.weltatix.primitivecraft.entity.herd.GaitSpec;
import com.weltatix.primitivecraft.entity.refuge.PurussaurusGait;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.util.Mth;

/**
 * The Purussaurus model. The legs ({@code *_upper}/{@code *_lower}/{@code *_foot})
 * are driven by {@link HerdLegs} from {@link PurussaurusGait#SPEC}.
 */
public class PurussaurusModel extends EntityModel<PurussaurusRenderer.State> {

	/**
	 * Amplitude grows toward the tip, and the TAIL_LAG of 0.8 rad per segment makes the wave
	 * travel backward.
	 */
	private static final float[] TAIL_WAVE = { 0.12f, 0.2f, 0.28f, 0.36f }; // grows toward the tip
	private static final float TAIL_LAG = 0.8f;
	private static final float[] TAIL_DROOP = { 0.1f, 0.05f, 0.04f, 0.03f }; // per tail segment
	/**
	 * Rows are {upper, lower, foot} xRot targets; row 0 is for leg names containing "front", and
	 * all others use row 1.
	 */
	private static final float[][] SWIM_LEGS = { { 1.25f, 0.2f, 0.3f }, { 1.45f, 0.2f, 0.2f } }; // front/hind

	private final ModelPart body;
	private final ModelPart neck;
	private final ModelPart head;
	private final ModelPart jaw;
	private final ModelPart[] tail = new ModelPart[4];
	private final HerdLegs legs;
	private final GaitSpec.Leg[] legSpecs;
	private final ModelPart[][] legParts; // {upper, lower, foot} per leg, spec order

	public PurussaurusModel(ModelPart root) {
		super(root);
		this.body = root.getChild("body");
		this.neck = this.body.getChild("neck");
		this.head = this.neck.getChild("head");
		this.jaw = this.head.getChild("jaw");
		this.tail[0] = this.body.getChild("tail1");
		// The tail is a nested chain, so each segment is looked up under the previous one.
		for (int i = 1; i < 4; i++) {
			this.tail[i] = this.tail[i - 1].getChild("tail" + (i + 1));
		}
		this.legs = new HerdLegs(PurussaurusGait.SPEC, this.body);
		this.legSpecs = PurussaurusGait.SPEC.legs();
		this.legParts = new ModelPart[this.legSpecs.length][3];
		for (int i = 0; i < this.legSpecs.length; i++) {
			String n = this.legSpecs[i].name();
			ModelPart upper = this.body.getChild(n + "_upper");
			ModelPart lower = upper.getChild(n + "_lower");
			this.legParts[i] = new ModelPart[] { upper, lower, lower.getChild(n + "_foot") };
		}
	}

	public static LayerDefinition createBodyLayer() {
		return LayerDefinition.create(PurussaurusMesh.create(),
				PurussaurusMesh.TEXTURE_WIDTH, PurussaurusMesh.TEXTURE_HEIGHT);
	}

	@Override
	public void setupAnim(PurussaurusRenderer.State state) {
		super.setupAnim(state);
		float tau = (float) (Math.PI * 2.0);
		float t = state.ageInTicks, phase = state.phase, amount = state.amount;
		float swim = state.swim, lunge = state.lunge, rest = state.rest;
		// Ground is 1 only when neither swimming nor lunging; either one fades out the land gait
		// motions.
		float ground = (1f - swim) * (1f - lunge);

		// Body: rest drop plus stride bob, roll, and lunge pitch.
		this.body.y += 3f * rest * (1f - swim) + 0.3f * amount * ground * Mth.sin(tau * 2f * phase);
		this.body.zRot += state.roll;
		this.body.xRot += -0.25f * lunge; // lunge noses down

		// Neck sways with the stride on land.
		this.neck.yRot -= 0.04f * amount * ground * Mth.sin(tau * phase);

		// Tail — a wave traveling down the chain when swimming; a small sway plus droop on land.
		for (int i = 0; i < 4; i++) {
			// On land the wave follows the stride phase, and while swimming (ground 0) it follows
			// only swimPhase.
			this.tail[i].yRot += (0.06f * amount * ground + TAIL_WAVE[i] * swim)
					* Mth.sin(tau * (phase * ground + state.swimPhase) - i * TAIL_LAG);
			this.tail[i].xRot -= TAIL_DROOP[i] * (1f - swim) * (1f - lunge); // no droop while swimming or lunging
		}

		// Head + jaw — gape and lunge both open the mouth; hold tilts the head down.
		this.head.xRot += -0.18f * lunge - 0.08f * state.gape + 0.05f * state.hold;
		this.head.yRot += 0.18f * state.hold * Mth.sin(t * 0.9f); // head shakes while holding
		this.jaw.xRot += 0.55f * state.gape + 0.85f * lunge + 0.05f * state.hold;

		// Legs — gait on land; blended toward the swim pose when swimming or lunging.
		this.legs.pose(phase, amount * ground, state.run);
		float tuck = Math.max(swim, lunge);
		for (int i = 0; i < this.legSpecs.length; i++) {
			String name = this.legSpecs[i].name();
			float[] target = SWIM_LEGS[name.contains("front") ? 0 : 1];
			float side = name.startsWith("left") ? 0f : (float) Math.PI; // opposite phase per side
			ModelPart[] parts = this.legParts[i];
			for (int k = 0; k < 3; k++) {
				float want = target[k] + (k == 0 ? 0.15f * Mth.sin(tau * state.swimPhase + side) : 0f);
				// Tuck 0 keeps the gait pose, and tuck 1 replaces it with the swim target; 0.5
				// lands halfway.
				parts[k].xRot += (want - parts[k].xRot) * tuck; // blend walk→swim
			}
			float hipZ = this.legSpecs[i].hipZ();
			// The upper limb's z is pulled back to the spec hip position in proportion to tuck.
			parts[0].z = hipZ + (parts[0].z - hipZ) * (1f - tuck); // upper limb returns to the hip
		}
	}
}
