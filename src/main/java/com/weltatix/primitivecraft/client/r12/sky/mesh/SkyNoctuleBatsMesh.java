/*
 * Builds one MeshDefinition holding a whole noctule flock: COUNT body parts, b0 to b13, under the
 * root, each with a head, a tail and a two-segment wing on each side. For each instance, its MORPH
 * entry picks which 32-pixel-tall half of the 32 by 64 atlas all of that instance's texture
 * offsets are shifted into.
 */
package com.weltatix.primitivecraft.client.r12.sky.mesh;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.core.Direction;

/**
 * Noctule bat flock mesh built in code; MORPH picks the golden or dark atlas block per
 * instance. 14 instances in one LayerDefinition.
 */
public final class SkyNoctuleBatsMesh {
	public static final int TEXTURE_WIDTH = 32;
	public static final int TEXTURE_HEIGHT = 64;
	/**
	 * Sets the height of one morph's UV block; two morphs of 32 fill TEXTURE_HEIGHT of 64.
	 */
	public static final int LAYOUT_HEIGHT = 32;
	public static final int COUNT = 14;
	public static final float SCALE = 1.2F;
	public static final boolean TRANSLUCENT = false;
	public static final String[] MORPH_NAMES = { "golden", "dark" };
	/**
	 * Holds one entry per instance, indexed by the loop counter, so it needs at least COUNT
	 * entries or create throws ArrayIndexOutOfBoundsException.
	 */
	public static final int[] MORPH = { 0, 0, 1, 0, 1, 0, 1, 1, 1, 0, 0, 1, 0, 1 };

	/**
	 * Contains every face except UP. Each box built with it is paired with a zero-height FLAT box
	 * at its largest y, drawn from its own UV offset.
	 */
	private static final Set<Direction> NO_BOTTOM = EnumSet.complementOf(EnumSet.of(Direction.UP));
	private static final Set<Direction> FLAT = EnumSet.of(Direction.DOWN);
	private static final Set<Direction> FRONT = EnumSet.of(Direction.NORTH);
	private static final Set<Direction> SIDE = EnumSet.of(Direction.WEST);

	public static MeshDefinition create() {
		MeshDefinition mesh = new MeshDefinition();
		PartDefinition root = mesh.getRoot();
		for (int i = 0; i < COUNT; i++) {
			// For example, i = 2 has MORPH[2] = 1, so v = 32 and the body texture starts at (0,
			// 32) instead of (0, 0).
			int v = MORPH[i] * LAYOUT_HEIGHT;
			// Root names carry the index because addOrReplaceChild would replace an earlier root
			// child of the same name. All bodies sit at PartPose.ZERO in the definition.
			PartDefinition body = root.addOrReplaceChild("b" + i, CubeListBuilder.create()
				.texOffs(0, 0 + v).addBox(-1.5F, -1.5F, -2.0F, 3.0F, 3.0F, 4.0F, NO_BOTTOM)
				.texOffs(3, 0 + v).addBox(-1.5F, 1.5F, -2.0F, 3.0F, 0.0F, 4.0F, FLAT), PartPose.ZERO);
			// The head pivot at z -2 is the body box's front face (the body spans z -2 to 2); the
			// tail below pivots at the back face, z 2, pitched 0.2 radians.
			body.addOrReplaceChild("head", CubeListBuilder.create()
				.texOffs(18, 19 + v).addBox(-1.0F, -1.0F, -2.0F, 2.0F, 2.0F, 2.0F, NO_BOTTOM)
				.texOffs(20, 19 + v).addBox(-1.0F, 1.0F, -2.0F, 2.0F, 0.0F, 2.0F, FLAT)
				.texOffs(12, 23 + v).addBox(-1.0F, -3.0F, -1.0F, 1.0F, 2.0F, 1.0F, NO_BOTTOM)
				.texOffs(13, 23 + v).addBox(-1.0F, -1.0F, -1.0F, 1.0F, 0.0F, 1.0F, FLAT)
				.texOffs(16, 23 + v).addBox(0.0F, -3.0F, -1.0F, 1.0F, 2.0F, 1.0F, NO_BOTTOM)
				.texOffs(17, 23 + v).addBox(0.0F, -1.0F, -1.0F, 1.0F, 0.0F, 1.0F, FLAT),
				PartPose.offsetAndRotation(0.0F, -0.5F, -2.0F, 0.0F, 0.0F, 0.0F));
			body.addOrReplaceChild("tail", CubeListBuilder.create()
				.texOffs(0, 23 + v).addBox(-1.5F, 0.0F, 0.0F, 3.0F, 0.0F, 3.0F, FLAT),
				PartPose.offsetAndRotation(0.0F, 0.0F, 2.0F, 0.2F, 0.0F, 0.0F));
			PartDefinition lw = body.addOrReplaceChild("wing_left", CubeListBuilder.create()
				.texOffs(0, 15 + v).addBox(0.0F, 0.0F, 0.0F, 5.0F, 0.0F, 4.0F, FLAT),
				PartPose.offsetAndRotation(1.4F, -1.0F, -1.2F, 0.0F, 0.0F, 0.0F));
			// The tip pivot at x 5 is the outer edge of the 5-wide wing, so the tip hinges there.
			// The right side mirrors this with negative x and the opposite 0.2 yaw.
			lw.addOrReplaceChild("wing_left_tip", CubeListBuilder.create()
				.texOffs(0, 7 + v).addBox(0.0F, 0.0F, 0.0F, 6.0F, 0.0F, 4.0F, FLAT),
				PartPose.offsetAndRotation(5.0F, 0.0F, 0.0F, 0.0F, -0.2F, 0.0F));
			PartDefinition rw = body.addOrReplaceChild("wing_right", CubeListBuilder.create()
				.texOffs(0, 19 + v).addBox(-5.0F, 0.0F, 0.0F, 5.0F, 0.0F, 4.0F, FLAT),
				PartPose.offsetAndRotation(-1.4F, -1.0F, -1.2F, 0.0F, 0.0F, 0.0F));
			rw.addOrReplaceChild("wing_right_tip", CubeListBuilder.create()
				.texOffs(0, 11 + v).addBox(-6.0F, 0.0F, 0.0F, 6.0F, 0.0F, 4.0F, FLAT),
				PartPose.offsetAndRotation(-5.0F, 0.0F, 0.0F, 0.0F, 0.2F, 0.0F));
		}
		return mesh;
	}

	private SkyNoctuleBatsMesh() {
	}
}
