/*
 * Holds the fixed leg definition that Amphibamus passes to its InsectGait tracker. The entity
 * ticks that tracker on the client with its horizontal travel, which is zero while swimming, and
 * with MESH_SCALE. The file also carries a table of reference rows for the gait, and all of it is
 * static and built once.
 */
package com.weltatix.primitivecraft.entity.coal.oddities;

import com.weltatix.primitivecraft.entity.fauna.InsectGait;

/**
 * The Amphibamus leg table: four sprawled legs on the body.
 */
public final class AmphibamusGait {
	/**
	 * Private, so the class only serves as a holder for its static constants.
	 */
	private AmphibamusGait() {
	}

	/**
	 * This one instance is shared by every Amphibamus, so changing it alters all their legs. All
	 * four legs hang off the body part, and each right-side entry mirrors its left partner with
	 * several values sign-flipped and a few others changed.
	 */
	public static final InsectGait SPEC = new InsectGait(
		6.0F, 8.0F, 0.7F, 0.58F, 1.1F, 1.4F,
		0.08F, 0.13F, 0.02F, 1.0F,
		new InsectGait.Leg[]{
			new InsectGait.Leg("left_front", "body", 2.0F, 0.6F, -2.0F, 2.5F, 2.5F, 1.0F,
				2.5F, -0.5F, 0.25F, 0.25F, 0.8F, -0.9F, -0.2F, 0.25F, 1.0F,
				false, 0.0F, 0.0F, 21.0F, 0.5F),
			new InsectGait.Leg("left_hind", "body", 2.0F, 0.6F, 2.2F, 2.5F, 2.5F, 1.0F,
				2.7F, 0.6F, 0.0F, 0.0F, 0.8F, -0.9F, 0.2F, 0.25F, 1.0F,
				false, 0.0F, 0.0F, 21.0F, 0.5F),
			new InsectGait.Leg("right_front", "body", -2.0F, 0.6F, -2.0F, 2.5F, 2.5F, -1.0F,
				2.5F, -0.5F, 0.75F, 0.75F, -0.8F, -0.9F, -0.2F, 0.25F, 1.0F,
				false, 0.0F, 0.0F, 21.0F, 0.5F),
			new InsectGait.Leg("right_hind", "body", -2.0F, 0.6F, 2.2F, 2.5F, 2.5F, -1.0F,
				2.7F, 0.6F, 0.5F, 0.5F, -0.8F, -0.9F, 0.2F, 0.25F, 1.0F,
				false, 0.0F, 0.0F, 21.0F, 0.5F)
		}
	);

	/** Reference values for the leg gait. */
	public static final float[][] REFERENCE = {
		{0.13F, 1F, 0F, 0F, 0F, 0F, 0F, 0F, 0F, -0.1856F, 0.0342F, -1.7181F, 1.6931F, -0.026F, -0.2662F, -1.6652F, 1.5763F, -2.8698F, -0.2966F, -1.084F, 1.8723F, 2.5932F, 0.2371F, -1.6811F, 1.193F},
		{0.61F, 0.7F, 0.4F, 0.06F, -0.4F, 0.15F, 0F, 0F, 0F, -0.074F, -0.0952F, -1.9051F, 1.6849F, 0.7038F, 0.04F, -1.2886F, 1.1206F, -2.7178F, -0.0954F, -1.5593F, 1.6614F, -2.9203F, -0.2692F, -1.7509F, 1.196F},
		{0.87F, 1F, 1F, -0.1F, 0.6F, -0.2F, 0F, 0F, 0F, -0.7894F, -0.2898F, -1.4979F, 1.5568F, -0.1503F, -0.5475F, -2.1853F, 1.6897F, 2.5744F, 0.6734F, -1.6334F, 1.3703F, 2.5326F, 0.5621F, -1.3782F, 1.755F},
		{0.3F, 0F, 0F, 0.2F, 0.8F, 0F, 1F, -1.5F, 1.2F, -0.0398F, -0.9503F, -2.388F, 1.6937F, 0.2305F, -0.6268F, -2.3362F, 1.8881F, -3.1018F, -0.9503F, -0.7536F, 1.6937F, 2.9111F, -0.6268F, -0.8054F, 1.8881F}
	};
}
