/*
 * Builds the Purussaurus part tree that PurussaurusModel binds by name: a body at the root with a
 * neck, head and jaw chain, four tail segments each nested in the one before, and an upper, lower
 * and foot part at each of four leg corners. Every offset is relative to the parent's pivot, so
 * moving a parent carries all its children. The model's constructor calls getChild on these exact
 * names, and for each leg it expects n_upper on the body, n_lower inside it and n_foot inside
 * that; renaming a part or changing its nesting breaks that lookup.
 */
package com.weltatix.primitivecraft.client.model;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * The Purussaurus layer definition: body, neck, head with jaw, a four-part
 * tail and three-part legs.
 */
public final class PurussaurusMesh {

	/**
	 * PurussaurusModel passes these two values to LayerDefinition.create, so every texOffs below
	 * is a position on a sheet 256 wide and 128 high.
	 */
	public static final int TEXTURE_WIDTH = 256;
	public static final int TEXTURE_HEIGHT = 128;

	/**
	 * Holds only static members, so instances are not needed.
	 */
	private PurussaurusMesh() {}

	/**
	 * Builds a new MeshDefinition on each call; nothing is cached between calls.
	 */
	public static MeshDefinition create() {
		MeshDefinition mesh = new MeshDefinition();
		PartDefinition root = mesh.getRoot();

		// Body with two back ridges.
		PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create()
				.texOffs(0, 0).addBox(-9f, -6f, -16f, 18f, 12f, 32f)
				.texOffs(100, 0).addBox(-6f, -7f, -14f, 3f, 1f, 28f)
				.texOffs(162, 0).addBox(3f, -7f, -14f, 3f, 1f, 28f), PartPose.offsetAndRotation(0f, 12.5f, 0f, 0f, 0f, 0f));

		// The body box spans z from -16 to 16, so an offset of -16 puts the neck pivot on the
		// body's front face.
		PartDefinition neck = body.addOrReplaceChild("neck", CubeListBuilder.create()
				.texOffs(56, 71).addBox(-7.5f, -5f, -8f, 15f, 10f, 9f), PartPose.offsetAndRotation(0f, -1f, -16f, 0f, 0f, 0f));

		// The neck box reaches z = -8, so this pivot at -7 sits just inside the neck's front end;
		// snout and teeth extend forward from here down to z = -26.
		PartDefinition head = neck.addOrReplaceChild("head", CubeListBuilder.create()
				.texOffs(104, 71).addBox(-7f, -3f, -11f, 14f, 6f, 12f) // skull
				.texOffs(0, 71).addBox(-6.5f, -2f, -26f, 13f, 4f, 15f) // snout
				.texOffs(66, 106).addBox(-2.5f, -3f, -26f, 5f, 1f, 4f) // snout tip ridge
				.texOffs(84, 106).addBox(-6f, -5f, -9f, 3f, 2f, 3f)
				.texOffs(96, 106).addBox(3f, -5f, -9f, 3f, 2f, 3f) // eye ridges
				.texOffs(108, 106).addBox(-6.5f, 2f, -24f, 1f, 2f, 1f) // upper teeth — 4 pairs
				.texOffs(112, 106).addBox(5.5f, 2f, -24f, 1f, 2f, 1f)
				.texOffs(116, 106).addBox(-6.5f, 2f, -20f, 1f, 2f, 1f)
				.texOffs(120, 106).addBox(5.5f, 2f, -20f, 1f, 2f, 1f)
				.texOffs(124, 106).addBox(-6.5f, 2f, -16f, 1f, 2f, 1f)
				.texOffs(128, 106).addBox(5.5f, 2f, -16f, 1f, 2f, 1f)
				.texOffs(132, 106).addBox(-6.5f, 2f, -12f, 1f, 2f, 1f)
				.texOffs(136, 106).addBox(5.5f, 2f, -12f, 1f, 2f, 1f), PartPose.offsetAndRotation(0f, -1f, -7f, 0f, 0f, 0f));

		// Lower jaw with four pairs of teeth.
		head.addOrReplaceChild("jaw", CubeListBuilder.create()
				.texOffs(0, 44).addBox(-6.5f, 0f, -23f, 13f, 3f, 24f)
				.texOffs(140, 106).addBox(-6f, -2f, -21f, 1f, 2f, 1f)
				.texOffs(144, 106).addBox(5f, -2f, -21f, 1f, 2f, 1f)
				.texOffs(148, 106).addBox(-6f, -2f, -17f, 1f, 2f, 1f)
				.texOffs(152, 106).addBox(5f, -2f, -17f, 1f, 2f, 1f)
				.texOffs(156, 106).addBox(-6f, -2f, -13f, 1f, 2f, 1f)
				.texOffs(160, 106).addBox(5f, -2f, -13f, 1f, 2f, 1f)
				.texOffs(164, 106).addBox(-6f, -2f, -9f, 1f, 2f, 1f)
				.texOffs(168, 106).addBox(5f, -2f, -9f, 1f, 2f, 1f), PartPose.offsetAndRotation(0f, 3f, -3f, 0f, 0f, 0f));

		// Four tail segments, each with ridge scutes.
		PartDefinition tail1 = body.addOrReplaceChild("tail1", CubeListBuilder.create()
				.texOffs(74, 44).addBox(-7f, -5f, -1f, 14f, 10f, 15f)
				.texOffs(190, 71).addBox(-4f, -7f, 0f, 2f, 2f, 14f)
				.texOffs(222, 71).addBox(2f, -7f, 0f, 2f, 2f, 14f), PartPose.offsetAndRotation(0f, -1f, 16f, 0f, 0f, 0f));
		// tail1's box spans z from -1 to 14, so offset 14 hangs tail2 at its end; each segment
		// starts at z = -1 and overlaps its parent by one unit.
		PartDefinition tail2 = tail1.addOrReplaceChild("tail2", CubeListBuilder.create()
				.texOffs(132, 44).addBox(-5f, -4f, -1f, 10f, 8f, 15f)
				.texOffs(0, 90).addBox(-3f, -6f, 0f, 2f, 2f, 14f)
				.texOffs(32, 90).addBox(1f, -6f, 0f, 2f, 2f, 14f), PartPose.offsetAndRotation(0f, 0.5f, 14f, 0f, 0f, 0f));
		// Same chaining as tail2: tail2's box ends at z = 14.
		PartDefinition tail3 = tail2.addOrReplaceChild("tail3", CubeListBuilder.create()
				.texOffs(182, 44).addBox(-3.5f, -3f, -1f, 7f, 6f, 14f)
				.texOffs(64, 90).addBox(-0.5f, -6f, 0f, 1f, 3f, 13f), PartPose.offsetAndRotation(0f, 0.5f, 14f, 0f, 0f, 0f));
		// tail3's box is 14 long from z = -1, ending at 13, which is where tail4 hangs.
		tail3.addOrReplaceChild("tail4", CubeListBuilder.create()
				.texOffs(156, 71).addBox(-2f, -2f, -1f, 4f, 4f, 13f)
				.texOffs(92, 90).addBox(-0.5f, -4f, 0f, 1f, 2f, 12f), PartPose.offsetAndRotation(0f, 0.5f, 13f, 0f, 0f, 0f));

		// Legs: upper, lower and foot per corner.
		PartDefinition left_front_upper = body.addOrReplaceChild("left_front_upper", CubeListBuilder.create()
				.texOffs(118, 90).addBox(-2f, -2f, -2f, 4f, 7.5f, 4f), PartPose.offsetAndRotation(9.5f, 2f, -10f, -0.5937f, 0f, 0f));
		// The upper box spans y from -2 to 5.5, so the knee pivot sits at its bottom end.
		PartDefinition left_front_lower = left_front_upper.addOrReplaceChild("left_front_lower", CubeListBuilder.create()
				.texOffs(182, 90).addBox(-1.5f, -0.5f, -1.5f, 3f, 5.5f, 3f), PartPose.offsetAndRotation(0f, 5.5f, 0f, 1.2566f, 0f, 0f));
		// The lower box ends at y = 5, so the foot hangs from its bottom. Front rest pitches sum
		// to zero, -0.5937 + 1.2566 - 0.6629 = 0, so the foot lies flat relative to the body.
		left_front_lower.addOrReplaceChild("left_front_foot", CubeListBuilder.create()
				.texOffs(230, 90).addBox(-2.5f, 0f, -5f, 5f, 1f, 6f), PartPose.offsetAndRotation(0f, 5f, 0f, -0.6629f, 0f, 0f));

		// Mirrors the left front leg with x = -9.5; the body box spans x from -9 to 9, so both
		// hips sit half a unit outside it.
		PartDefinition right_front_upper = body.addOrReplaceChild("right_front_upper", CubeListBuilder.create()
				.texOffs(134, 90).addBox(-2f, -2f, -2f, 4f, 7.5f, 4f), PartPose.offsetAndRotation(-9.5f, 2f, -10f, -0.5937f, 0f, 0f));
		// Same knee placement and pitch as the left front leg.
		PartDefinition right_front_lower = right_front_upper.addOrReplaceChild("right_front_lower", CubeListBuilder.create()
				.texOffs(194, 90).addBox(-1.5f, -0.5f, -1.5f, 3f, 5.5f, 3f), PartPose.offsetAndRotation(0f, 5.5f, 0f, 1.2566f, 0f, 0f));
		// Same foot pitch as the left, so this foot also ends level.
		right_front_lower.addOrReplaceChild("right_front_foot", CubeListBuilder.create()
				.texOffs(0, 106).addBox(-2.5f, 0f, -5f, 5f, 1f, 6f), PartPose.offsetAndRotation(0f, 5f, 0f, -0.6629f, 0f, 0f));

		// Hind legs sit at z = 11 and use the front pitches with signs flipped, so the knee bends
		// the other way; 0.5937 - 1.2566 + 0.6629 also sums to zero.
		PartDefinition left_hind_upper = body.addOrReplaceChild("left_hind_upper", CubeListBuilder.create()
				.texOffs(150, 90).addBox(-2f, -2f, -2f, 4f, 7.5f, 4f), PartPose.offsetAndRotation(9.5f, 2f, 11f, 0.5937f, 0f, 0f));
		// Knee pivot at the bottom of the hind upper box, as on the front legs.
		PartDefinition left_hind_lower = left_hind_upper.addOrReplaceChild("left_hind_lower", CubeListBuilder.create()
				.texOffs(206, 90).addBox(-1.5f, -0.5f, -1.5f, 3f, 5.5f, 3f), PartPose.offsetAndRotation(0f, 5.5f, 0f, -1.2566f, 0f, 0f));
		// Flipped foot pitch that cancels the two above it.
		left_hind_lower.addOrReplaceChild("left_hind_foot", CubeListBuilder.create()
				.texOffs(22, 106).addBox(-2.5f, 0f, -5f, 5f, 1f, 6f), PartPose.offsetAndRotation(0f, 5f, 0f, 0.6629f, 0f, 0f));

		// Mirror of the left hind leg across x.
		PartDefinition right_hind_upper = body.addOrReplaceChild("right_hind_upper", CubeListBuilder.create()
				.texOffs(166, 90).addBox(-2f, -2f, -2f, 4f, 7.5f, 4f), PartPose.offsetAndRotation(-9.5f, 2f, 11f, 0.5937f, 0f, 0f));
		// Same knee as the left hind leg.
		PartDefinition right_hind_lower = right_hind_upper.addOrReplaceChild("right_hind_lower", CubeListBuilder.create()
				.texOffs(218, 90).addBox(-1.5f, -0.5f, -1.5f, 3f, 5.5f, 3f), PartPose.offsetAndRotation(0f, 5.5f, 0f, -1.2566f, 0f, 0f));
		// Same cancelling foot pitch as the left hind leg.
		right_hind_lower.addOrReplaceChild("right_hind_foot", CubeListBuilder.create()
				.texOffs(44, 106).addBox(-2.5f, 0f, -5f, 5f, 1f, 6f), PartPose.offsetAndRotation(0f, 5f, 0f, 0.6629f, 0f, 0f));

		// Returned whole; the model's constructor needs every named part above to exist.
		return mesh;
	}
}
