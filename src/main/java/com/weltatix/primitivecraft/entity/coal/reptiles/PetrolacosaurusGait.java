/*
 * PetrolacosaurusGait holds static tuning data: SPEC, the GaitSpec handed to the GaitTracker in
 * Petrolacosaurus, with four named Leg entries for left and right hind and front. It also holds
 * REFERENCE, four rows of 24 floats each. The class has no behaviour of its own; all the values
 * are read by the gait code that receives them.
 */
package com.weltatix.primitivecraft.entity.coal.reptiles;

import com.weltatix.primitivecraft.entity.herd.GaitSpec;

/** Procedural gait tuning for Petrolacosaurus. */
public final class PetrolacosaurusGait
{
	/**
	 * Private so the class serves only as a holder for its static constants.
	 */
	private PetrolacosaurusGait()
	{
	}

	// ---- Lizard silhouette / joint tuning -------------------------------------------------
	public static final GaitSpec SPEC = new GaitSpec(
			0.0f, 18.2f, 0.0f, 11.0f,
			17.0f,
			0.60f, 0.40f, 1.40f, 2.00f,
			0.12f, 0.24f, 0.02f, 0.50f,
			new GaitSpec.Leg[]{
					new GaitSpec.Leg("left_hind", 2.3f, 0.60f, 3.0f, 2.5f, 2.5f, 1.00f, 0.00f, -1.0f, 0.00f, 0.00f, 0.20f, 0.35f),
					new GaitSpec.Leg("left_front", 2.3f, 0.60f, -2.8f, 2.5f, 2.5f, 1.00f, 0.00f, 1.0f, 0.55f, 0.45f, 0.20f, 0.35f),
					new GaitSpec.Leg("right_hind", -2.3f, 0.60f, 3.0f, 2.5f, 2.5f, 1.00f, 0.00f, -1.0f, 0.50f, 0.50f, 0.20f, 0.35f),
					new GaitSpec.Leg("right_front", -2.3f, 0.60f, -2.8f, 2.5f, 2.5f, 1.00f, 0.00f, 1.0f, 0.05f, 0.95f, 0.20f, 0.35f)
			});
	// Reference pose rows.
	public static final float[][] REFERENCE = {
			{0.13f, 1.00f, 0.0f, 0.20f, 0.00f, 0.00f, 0.0f, 0.0f, 2.3455f, 0.2856f, -1.1612f, 0.8756f, -1.8656f, -0.2613f, 1.5223f, -1.1435f, 4.1231f, 1.0810f, -1.1292f, 0.0015f, -3.2620f, -0.8238f, 1.2251f, -0.4012f},
			{0.61f, 0.70f, 0.40f, -0.50f, 0.05f, 0.00f, 0.0f, 0.0f, 3.7097f, 0.7229f, -0.9550f, 0.1044f, -3.2596f, -0.6335f, 0.7807f, -0.1972f, 2.5075f, -0.0602f, -0.3648f, 0.3751f, -3.5879f, -0.6790f, 0.6182f, 0.0108f},
			{0.87f, 1.00f, 1.00f, 1.00f, -0.08f, 0.00f, 0.0f, 0.0f, 2.0752f, 0.3902f, -2.1247f, 1.6886f, -2.0860f, -0.2911f, 1.5134f, -1.1423f, 4.0115f, 1.4753f, -1.6058f, 0.2105f, -3.4995f, -1.6192f, 2.2077f, -0.3467f},
			{0.30f, 0.00f, 0.00f, 1.50f, -0.40f, 1.00f, -3.0f, 2.0f, 1.9500f, 0.0745f, -2.5060f, 2.8315f, -3.8500f, -1.2543f, 1.8439f, -0.1895f, 1.9500f, 0.0745f, -2.5060f, 2.8315f, -3.8500f, -1.2543f, 1.8439f, -0.1895f},
	};
}
