/*
 * Builds, in one static call, the part tree for a long segmented creature: an empty grouping part
 * that holds the head and its two jointed antennae, fourteen body segments that each carry a
 * two-piece leg on either side, and a two-cube tail. Every segment, including the grouping part
 * and the tail, is a direct child of the mesh root, so moving or rotating one segment leaves the
 * others where they are. Only the head, antennae and leg halves inherit a parent's pose. Segment
 * pivots all sit at Y 20.5 and step 2.8 along Z, from -20 up to 22. Each leg is built upper half
 * first, because the lower half is attached to the part that call returns; no state is kept
 * between calls.
 */
package com.weltatix.primitivecraft.client.model;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Mesh definition for the Arthropleura (ancient giant millipede).
 *
 * Layout:
 * - seg_0 (pivot [0,20.5,-20]): aggregator only, no cubes.
 *   - head: main head cube plus two antennae, each with a tip child.
 * - seg_1..seg_14: 14 body segments; each has a left and a right leg
 *   (upper + lower).
 * - seg_15: tail piece made of two cubes.
 *
 * ── Hierarchy ────────────────────────────────────────────────────────────────
 * seg_0                         (root)
 *   head                        (child)
 *     left_antenna              (child)
 *       left_antenna_tip        (grandchild)
 *     right_antenna             (child)
 *       right_antenna_tip       (grandchild)
 * seg_1 … seg_14
 *   left_leg_N_upper            (child)
 *     left_leg_N_lower          (grandchild)
 *   right_leg_N_upper           (child)
 *     right_leg_N_lower         (grandchild)
 * seg_15
 */
public final class ArthropleuraMesh {

	/**
	 * Texture sheet width in pixels that the texture offsets below fit inside. The widest reach is
	 * the top nub at texOffs(122,42): a 1x1x2 box unwraps to 2*(2+1) = 6 pixels wide, so it ends
	 * exactly at u 128, and any wider box placed there would run off the sheet.
	 */
	public static final int TEXTURE_WIDTH = 128;
	/**
	 * Texture sheet height in pixels. The lowest areas used are the nubs at v 45, which unwrap to
	 * depth plus height, 2 + 1 = 3 pixels tall, and so end at v 48; everything below that is
	 * unused by this mesh.
	 */
	public static final int TEXTURE_HEIGHT = 128;

	/**
	 * Each call returns a fresh definition. The strings passed to addOrReplaceChild are the keys
	 * for finding parts by name later, so any code that looks a part up by name must change along
	 * with a rename here. All names below are unique, so no call replaces a part added earlier;
	 * reusing a name would replace that part.
	 */
	public static MeshDefinition create() {
		// A new definition per call means two callers never share one tree.
		MeshDefinition mesh = new MeshDefinition();
		// Every top-level segment hangs directly off this root rather than off seg_0. That is why
		// each segment carries its own absolute Z offset instead of a step relative to its
		// neighbour.
		PartDefinition root = mesh.getRoot();

		// ========================================================================
		// ROOT: seg_0 aggregator node (no cubes, pure grouping)
		// Pivot: [0, 20.5, -20]
		// ========================================================================
		PartDefinition seg_0 = root.addOrReplaceChild("seg_0",
			CubeListBuilder.create(),
			PartPose.offsetAndRotation(0.0F, 20.5F, -20.0F, 0.0F, 0.0F, 0.0F)
		);

		// ── Head ────────────────────────────────────────────────────────────
		// Pivot: [0, 0, 0.5], child of seg_0
		// main head cube: [-3,-1.5,-3.5] size [6,3,4], texOffs(0,0)
		// cube: [-4,-2,0] size [8,2,2], texOffs(80,31)
		// cube: [-2,1,-3] size [4,1,2], texOffs(114,39)
		// left_antenna child cube: [-0.5,-0.5,-4] size [1,1,4], texOffs(74,25)
		// left_antenna_tip cube: [-0.5,-0.5,-3] size [1,1,3], texOffs(100,31)
		// right_antenna child cube: [-0.5,-0.5,-4] size [1,1,4], texOffs(84,25)
		// right_antenna_tip cube: [-0.5,-0.5,-3] size [1,1,3], texOffs(108,31)
		PartDefinition head = seg_0.addOrReplaceChild("head",
			CubeListBuilder.create()
				.texOffs(0, 0).addBox(-3.0F, -1.5F, -3.5F, 6.0F, 3.0F, 4.0F)
				.texOffs(80, 31).addBox(-4.0F, -2.0F, 0.0F, 8.0F, 2.0F, 2.0F)
				.texOffs(114, 39).addBox(-2.0F, 1.0F, -3.0F, 4.0F, 1.0F, 2.0F),
			PartPose.offsetAndRotation(0.0F, 0.0F, 0.5F, 0.0F, 0.0F, 0.0F)
		);

		// Pivot at X 1.5, Y -0.5, Z -3 relative to the head pivot. The right antenna uses X -1.5,
		// so the pair sits symmetrically about the centre line. The box runs from Z -4 to 0, so it
		// reaches forward from the pivot and turns about its base. Pitch -0.2 and yaw 0.45 rad set
		// the resting splay; the right antenna keeps the pitch and negates the yaw.
		PartDefinition left_antenna = head.addOrReplaceChild("left_antenna",
			CubeListBuilder.create()
				.texOffs(74, 25).addBox(-0.5F, -0.5F, -4.0F, 1.0F, 1.0F, 4.0F),
			PartPose.offsetAndRotation(1.5F, -0.5F, -3.0F, -0.2f, 0.45f, 0.0f)
		);
		// The offset Z -4 is the far end of the antenna box, which spans Z -4 to 0, so the tip
		// hinges at the antenna's end like a second joint. Its box is one unit shorter, 3 instead
		// of 4. Its pitch of 0.3 more than cancels the antenna's -0.2, giving roughly 0.1 rad
		// overall, while its yaw adds to roughly 0.65 rad.
		left_antenna.addOrReplaceChild("left_antenna_tip",
			CubeListBuilder.create()
				.texOffs(100, 31).addBox(-0.5F, -0.5F, -3.0F, 1.0F, 1.0F, 3.0F),
			PartPose.offsetAndRotation(0.0F, 0.0F, -4.0F, 0.3f, 0.2f, 0.0f)
		);

		// Mirror of the left antenna: the X offset and the yaw change sign, the pitch stays at
		// -0.2, and the texture area starts at u 84 instead of 74, so each antenna is painted from
		// its own pixels.
		PartDefinition right_antenna = head.addOrReplaceChild("right_antenna",
			CubeListBuilder.create()
				.texOffs(84, 25).addBox(-0.5F, -0.5F, -4.0F, 1.0F, 1.0F, 4.0F),
			PartPose.offsetAndRotation(-1.5F, -0.5F, -3.0F, -0.2f, -0.45f, 0.0f)
		);
		// Same joint as the left tip, at the antenna's far end, with only the yaw sign flipped to
		// -0.2. This keeps the splay symmetric through both joints; changing one side's angles
		// without negating the yaw on the other breaks that symmetry.
		right_antenna.addOrReplaceChild("right_antenna_tip",
			CubeListBuilder.create()
				.texOffs(108, 31).addBox(-0.5F, -0.5F, -3.0F, 1.0F, 1.0F, 3.0F),
			PartPose.offsetAndRotation(0.0F, 0.0F, -4.0F, 0.3f, -0.2f, 0.0f)
		);

		// ========================================================================
		// SEGMENTS seg_1 … seg_14
		// Each segment: [0,20.5,-20+N*2.8], one body cube plus 3 smaller cubes;
		// sizes and texture offsets vary per segment.
		//
		// Legs: every segment has a left and a right leg (upper + lower).
		// ========================================================================

		// ── seg_1  (Z = -17.2) ──────────────────────────────────────────────
		PartDefinition seg_1 = root.addOrReplaceChild("seg_1",
			CubeListBuilder.create()
				.texOffs(0, 19).addBox(-4.5F, -2.0F, -1.5F, 9.0F, 3.0F, 3.0F)
				.texOffs(20, 42).addBox(-2.5F, -3.0F, -1.0F, 1.0F, 1.0F, 2.0F)
				.texOffs(26, 42).addBox(1.5F, -3.0F, -1.0F, 1.0F, 1.0F, 2.0F)
				.texOffs(86, 39).addBox(-2.5F, 1.0F, -1.0F, 5.0F, 1.0F, 2.0F),
			PartPose.offsetAndRotation(0.0F, 20.5F, -17.2F, 0.0F, 0.0F, 0.0F)
		);
		// In every segment the leg pivot X is the body box's half width minus 1.5. Here 9/2 - 1.5
		// = 3; in seg_5 it is 12/2 - 1.5 = 4.5. Widening a body box therefore means moving its leg
		// pivots by the same amount. Y 1 puts the pivot on the body box's bottom face, since that
		// box spans Y -2 to 1. The Z rotation of about -2.0 rad swings the upper box, which hangs
		// from Y -0.5 to 3.5, far from vertical; the small X and Y angles only tilt it slightly.
		PartDefinition left_leg_1_upper = seg_1.addOrReplaceChild("left_leg_1_upper",
			CubeListBuilder.create().texOffs(94, 25).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 4.0F, 1.0F),
			PartPose.offsetAndRotation(3.0F, 1.0F, 0.0F, 0.0155f, 0.0624f, -2.0014f)
		);
		// Offset Y 3.5 is the bottom end of the upper box, so the lower half hinges at the upper
		// half's tip and follows it whenever the upper part moves. Its Z rotation of 1.6257
		// largely undoes the upper half's -2.0014, leaving roughly -0.38 rad, so the leg bends at
		// this joint.
		left_leg_1_upper.addOrReplaceChild("left_leg_1_lower",
			CubeListBuilder.create().texOffs(70, 19).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 4.5F, 1.0F),
			PartPose.offsetAndRotation(0.0F, 3.5F, 0.0F, 0.0f, 0.0f, 1.6257f)
		);
		// The right upper leg's angles are derived from the left one's. X is pi minus the left
		// value (3.1261 + 0.0155 ≈ 3.1416), Y is equal, and Z is -pi minus the left value (-1.1401
		// + -2.0014 ≈ -3.1415). Every one of the fourteen segments keeps this relation, so editing
		// one side's angles alone breaks it.
		PartDefinition right_leg_1_upper = seg_1.addOrReplaceChild("right_leg_1_upper",
			CubeListBuilder.create().texOffs(98, 25).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 4.0F, 1.0F),
			PartPose.offsetAndRotation(-3.0F, 1.0F, 0.0F, 3.1261f, 0.0624f, -1.1401f)
		);
		// The lower halves are not mirrored numerically. Both sides of a segment use the same Z
		// angle, here 1.6257, and the same Y 3.5 hinge; each takes its side's placement from its
		// own upper part.
		right_leg_1_upper.addOrReplaceChild("right_leg_1_lower",
			CubeListBuilder.create().texOffs(74, 19).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 4.5F, 1.0F),
			PartPose.offsetAndRotation(0.0F, 3.5F, 0.0F, 0.0f, 0.0f, 1.6257f)
		);

		// ── seg_2  (Z = -14.4) ──────────────────────────────────────────────
		PartDefinition seg_2 = root.addOrReplaceChild("seg_2",
			CubeListBuilder.create()
				.texOffs(56, 13).addBox(-5.0F, -2.0F, -1.5F, 10.0F, 3.0F, 3.0F)
				.texOffs(32, 42).addBox(-2.5F, -3.0F, -1.0F, 1.0F, 1.0F, 2.0F)
				.texOffs(38, 42).addBox(1.5F, -3.0F, -1.0F, 1.0F, 1.0F, 2.0F)
				.texOffs(54, 39).addBox(-3.0F, 1.0F, -1.0F, 6.0F, 1.0F, 2.0F),
			PartPose.offsetAndRotation(0.0F, 20.5F, -14.4F, 0.0F, 0.0F, 0.0F)
		);
		// seg_2 is one unit wider than seg_1 (10 against 9), so its leg pivots move out to ±3.5
		// and its belly box grows to 6. In every segment the belly box is four narrower than the
		// body box: 10 - 4 = 6 here. The two top nubs stay at X -2.5 to -1.5 and 1.5 to 2.5 in
		// each segment, resting on the body top at Y -2, whatever the width. Body boxes are 3 deep
		// along Z while segments are 2.8 apart, so neighbouring boxes overlap by 0.2.
		PartDefinition left_leg_2_upper = seg_2.addOrReplaceChild("left_leg_2_upper",
			CubeListBuilder.create().texOffs(102, 25).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 4.0F, 1.0F),
			PartPose.offsetAndRotation(3.5F, 1.0F, 0.0F, 0.0158f, 0.0619f, -1.9954f)
		);
		left_leg_2_upper.addOrReplaceChild("left_leg_2_lower",
			CubeListBuilder.create().texOffs(78, 19).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 4.5F, 1.0F),
			PartPose.offsetAndRotation(0.0F, 3.5F, 0.0F, 0.0f, 0.0f, 1.6068f)
		);
		PartDefinition right_leg_2_upper = seg_2.addOrReplaceChild("right_leg_2_upper",
			CubeListBuilder.create().texOffs(106, 25).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 4.0F, 1.0F),
			PartPose.offsetAndRotation(-3.5F, 1.0F, 0.0F, 3.1258f, 0.0619f, -1.1462f)
		);
		right_leg_2_upper.addOrReplaceChild("right_leg_2_lower",
			CubeListBuilder.create().texOffs(82, 19).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 4.5F, 1.0F),
			PartPose.offsetAndRotation(0.0F, 3.5F, 0.0F, 0.0f, 0.0f, 1.6068f)
		);

		// ── seg_3  (Z = -11.6) ──────────────────────────────────────────────
		PartDefinition seg_3 = root.addOrReplaceChild("seg_3",
			CubeListBuilder.create()
				.texOffs(60, 7).addBox(-5.5F, -2.0F, -1.5F, 11.0F, 3.0F, 3.0F)
				.texOffs(44, 42).addBox(-2.5F, -3.0F, -1.0F, 1.0F, 1.0F, 2.0F)
				.texOffs(50, 42).addBox(1.5F, -3.0F, -1.0F, 1.0F, 1.0F, 2.0F)
				.texOffs(100, 36).addBox(-3.5F, 1.0F, -1.0F, 7.0F, 1.0F, 2.0F),
			PartPose.offsetAndRotation(0.0F, 20.5F, -11.6F, 0.0F, 0.0F, 0.0F)
		);
		// Upper-leg texture offsets step by 4 in u (94, 98, 102 … 122 along v 25). A 1x4x1 box
		// unwraps to 2*(1+1) = 4 pixels wide, so these areas sit edge to edge without overlapping.
		// Here seg_3 reaches the widest front body, 11, giving a pivot of 11/2 - 1.5 = 4.
		PartDefinition left_leg_3_upper = seg_3.addOrReplaceChild("left_leg_3_upper",
			CubeListBuilder.create().texOffs(110, 25).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 4.0F, 1.0F),
			PartPose.offsetAndRotation(4.0F, 1.0F, 0.0F, 0.0155f, 0.0625f, -2.0023f)
		);
		left_leg_3_upper.addOrReplaceChild("left_leg_3_lower",
			CubeListBuilder.create().texOffs(86, 19).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 4.5F, 1.0F),
			PartPose.offsetAndRotation(0.0F, 3.5F, 0.0F, 0.0f, 0.0f, 1.6285f)
		);
		PartDefinition right_leg_3_upper = seg_3.addOrReplaceChild("right_leg_3_upper",
			CubeListBuilder.create().texOffs(114, 25).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 4.0F, 1.0F),
			PartPose.offsetAndRotation(-4.0F, 1.0F, 0.0F, 3.1261f, 0.0625f, -1.1393f)
		);
		right_leg_3_upper.addOrReplaceChild("right_leg_3_lower",
			CubeListBuilder.create().texOffs(90, 19).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 4.5F, 1.0F),
			PartPose.offsetAndRotation(0.0F, 3.5F, 0.0F, 0.0f, 0.0f, 1.6285f)
		);

		// ── seg_4  (Z = -8.8) ───────────────────────────────────────────────
		PartDefinition seg_4 = root.addOrReplaceChild("seg_4",
			CubeListBuilder.create()
				.texOffs(88, 7).addBox(-5.5F, -2.0F, -1.5F, 11.0F, 3.0F, 3.0F)
				.texOffs(56, 42).addBox(-2.5F, -3.0F, -1.0F, 1.0F, 1.0F, 2.0F)
				.texOffs(62, 42).addBox(1.5F, -3.0F, -1.0F, 1.0F, 1.0F, 2.0F)
				.texOffs(0, 39).addBox(-3.5F, 1.0F, -1.0F, 7.0F, 1.0F, 2.0F),
			PartPose.offsetAndRotation(0.0F, 20.5F, -8.8F, 0.0F, 0.0F, 0.0F)
		);
		// seg_4 matches seg_3 in body width (11) and leg pivot (±4), but it has its own texture
		// areas, such as the body at (88,7) instead of (60,7), and its own leg angles. The two
		// segments can therefore differ in paint and pose.
		PartDefinition left_leg_4_upper = seg_4.addOrReplaceChild("left_leg_4_upper",
			CubeListBuilder.create().texOffs(118, 25).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 4.0F, 1.0F),
			PartPose.offsetAndRotation(4.0F, 1.0F, 0.0F, 0.0149f, 0.064f, -2.017f)
		);
		left_leg_4_upper.addOrReplaceChild("left_leg_4_lower",
			CubeListBuilder.create().texOffs(94, 19).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 4.5F, 1.0F),
			PartPose.offsetAndRotation(0.0F, 3.5F, 0.0F, 0.0f, 0.0f, 1.6764f)
		);
		PartDefinition right_leg_4_upper = seg_4.addOrReplaceChild("right_leg_4_upper",
			CubeListBuilder.create().texOffs(122, 25).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 4.0F, 1.0F),
			PartPose.offsetAndRotation(-4.0F, 1.0F, 0.0F, 3.1267f, 0.064f, -1.1246f)
		);
		right_leg_4_upper.addOrReplaceChild("right_leg_4_lower",
			CubeListBuilder.create().texOffs(98, 19).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 4.5F, 1.0F),
			PartPose.offsetAndRotation(0.0F, 3.5F, 0.0F, 0.0f, 0.0f, 1.6764f)
		);

		// ── seg_5  (Z = -6.0) ───────────────────────────────────────────────
		PartDefinition seg_5 = root.addOrReplaceChild("seg_5",
			CubeListBuilder.create()
				.texOffs(20, 0).addBox(-6.0F, -2.0F, -1.5F, 12.0F, 3.0F, 3.0F)
				.texOffs(68, 42).addBox(-2.5F, -3.0F, -1.0F, 1.0F, 1.0F, 2.0F)
				.texOffs(74, 42).addBox(1.5F, -3.0F, -1.0F, 1.0F, 1.0F, 2.0F)
				.texOffs(0, 36).addBox(-4.0F, 1.0F, -1.0F, 8.0F, 1.0F, 2.0F),
			PartPose.offsetAndRotation(0.0F, 20.5F, -6.0F, 0.0F, 0.0F, 0.0F)
		);
		// Along v 25, upper-leg areas end at u 126 with seg_4's right leg; another 4-wide area
		// there would pass the 128 edge. So from this leg on they continue at v 31 from u 0, and
		// seg_5's pair uses u 0 and 4.
		PartDefinition left_leg_5_upper = seg_5.addOrReplaceChild("left_leg_5_upper",
			CubeListBuilder.create().texOffs(0, 31).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 4.0F, 1.0F),
			PartPose.offsetAndRotation(4.5F, 1.0F, 0.0F, 0.0143f, 0.0654f, -2.0298f)
		);
		left_leg_5_upper.addOrReplaceChild("left_leg_5_lower",
			CubeListBuilder.create().texOffs(102, 19).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 4.5F, 1.0F),
			PartPose.offsetAndRotation(0.0F, 3.5F, 0.0F, 0.0f, 0.0f, 1.7209f)
		);
		PartDefinition right_leg_5_upper = seg_5.addOrReplaceChild("right_leg_5_upper",
			CubeListBuilder.create().texOffs(4, 31).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 4.0F, 1.0F),
			PartPose.offsetAndRotation(-4.5F, 1.0F, 0.0F, 3.1273f, 0.0654f, -1.1118f)
		);
		right_leg_5_upper.addOrReplaceChild("right_leg_5_lower",
			CubeListBuilder.create().texOffs(106, 19).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 4.5F, 1.0F),
			PartPose.offsetAndRotation(0.0F, 3.5F, 0.0F, 0.0f, 0.0f, 1.7209f)
		);

		// ── seg_6  (Z = -3.2) ───────────────────────────────────────────────
		PartDefinition seg_6 = root.addOrReplaceChild("seg_6",
			CubeListBuilder.create()
				.texOffs(50, 0).addBox(-6.0F, -2.0F, -1.5F, 12.0F, 3.0F, 3.0F)
				.texOffs(80, 42).addBox(-2.5F, -3.0F, -1.0F, 1.0F, 1.0F, 2.0F)
				.texOffs(86, 42).addBox(1.5F, -3.0F, -1.0F, 1.0F, 1.0F, 2.0F)
				.texOffs(20, 36).addBox(-4.0F, 1.0F, -1.0F, 8.0F, 1.0F, 2.0F),
			PartPose.offsetAndRotation(0.0F, 20.5F, -3.2F, 0.0F, 0.0F, 0.0F)
		);
		// seg_5 through seg_9 all use the widest body box, 12, so their legs share pivot X ±4.5.
		// Only the angles and texture offsets differ between them.
		PartDefinition left_leg_6_upper = seg_6.addOrReplaceChild("left_leg_6_upper",
			CubeListBuilder.create().texOffs(8, 31).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 4.0F, 1.0F),
			PartPose.offsetAndRotation(4.5F, 1.0F, 0.0F, 0.0141f, 0.0659f, -2.0339f)
		);
		left_leg_6_upper.addOrReplaceChild("left_leg_6_lower",
			CubeListBuilder.create().texOffs(110, 19).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 4.5F, 1.0F),
			PartPose.offsetAndRotation(0.0F, 3.5F, 0.0F, 0.0f, 0.0f, 1.7359f)
		);
		PartDefinition right_leg_6_upper = seg_6.addOrReplaceChild("right_leg_6_upper",
			CubeListBuilder.create().texOffs(12, 31).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 4.0F, 1.0F),
			PartPose.offsetAndRotation(-4.5F, 1.0F, 0.0F, 3.1274f, 0.0659f, -1.1076f)
		);
		right_leg_6_upper.addOrReplaceChild("right_leg_6_lower",
			CubeListBuilder.create().texOffs(114, 19).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 4.5F, 1.0F),
			PartPose.offsetAndRotation(0.0F, 3.5F, 0.0F, 0.0f, 0.0f, 1.7359f)
		);

		// ── seg_7  (Z = -0.4) ───────────────────────────────────────────────
		PartDefinition seg_7 = root.addOrReplaceChild("seg_7",
			CubeListBuilder.create()
				.texOffs(80, 0).addBox(-6.0F, -2.0F, -1.5F, 12.0F, 3.0F, 3.0F)
				.texOffs(92, 42).addBox(-2.5F, -3.0F, -1.0F, 1.0F, 1.0F, 2.0F)
				.texOffs(98, 42).addBox(1.5F, -3.0F, -1.0F, 1.0F, 1.0F, 2.0F)
				.texOffs(40, 36).addBox(-4.0F, 1.0F, -1.0F, 8.0F, 1.0F, 2.0F),
			PartPose.offsetAndRotation(0.0F, 20.5F, -0.4F, 0.0F, 0.0F, 0.0F)
		);
		PartDefinition left_leg_7_upper = seg_7.addOrReplaceChild("left_leg_7_upper",
			CubeListBuilder.create().texOffs(16, 31).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 4.0F, 1.0F),
			PartPose.offsetAndRotation(4.5F, 1.0F, 0.0F, 0.0144f, 0.0652f, -2.0276f)
		);
		left_leg_7_upper.addOrReplaceChild("left_leg_7_lower",
			CubeListBuilder.create().texOffs(118, 19).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 4.5F, 1.0F),
			PartPose.offsetAndRotation(0.0F, 3.5F, 0.0F, 0.0f, 0.0f, 1.7130f)
		);
		PartDefinition right_leg_7_upper = seg_7.addOrReplaceChild("right_leg_7_upper",
			CubeListBuilder.create().texOffs(20, 31).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 4.0F, 1.0F),
			PartPose.offsetAndRotation(-4.5F, 1.0F, 0.0F, 3.1272f, 0.0652f, -1.1140f)
		);
		right_leg_7_upper.addOrReplaceChild("right_leg_7_lower",
			CubeListBuilder.create().texOffs(122, 19).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 4.5F, 1.0F),
			PartPose.offsetAndRotation(0.0F, 3.5F, 0.0F, 0.0f, 0.0f, 1.7130f)
		);

		// ── seg_8  (Z = 2.4) ────────────────────────────────────────────────
		PartDefinition seg_8 = root.addOrReplaceChild("seg_8",
			CubeListBuilder.create()
				.texOffs(0, 7).addBox(-6.0F, -2.0F, -1.5F, 12.0F, 3.0F, 3.0F)
				.texOffs(104, 42).addBox(-2.5F, -3.0F, -1.0F, 1.0F, 1.0F, 2.0F)
				.texOffs(110, 42).addBox(1.5F, -3.0F, -1.0F, 1.0F, 1.0F, 2.0F)
				.texOffs(60, 36).addBox(-4.0F, 1.0F, -1.0F, 8.0F, 1.0F, 2.0F),
			PartPose.offsetAndRotation(0.0F, 20.5F, 2.4F, 0.0F, 0.0F, 0.0F)
		);
		PartDefinition left_leg_8_upper = seg_8.addOrReplaceChild("left_leg_8_upper",
			CubeListBuilder.create().texOffs(24, 31).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 4.0F, 1.0F),
			PartPose.offsetAndRotation(4.5F, 1.0F, 0.0F, 0.015f, 0.0636f, -2.0136f)
		);
		// Lower-leg areas also step by 4 in u along v 19, and seg_7's right lower leg filled them
		// up to u 126. This one therefore starts again at (0,25), six rows lower, which is enough
		// for the box's 1 + 4.5 = 5.5 pixel unwrapped height.
		left_leg_8_upper.addOrReplaceChild("left_leg_8_lower",
			CubeListBuilder.create().texOffs(0, 25).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 4.5F, 1.0F),
			PartPose.offsetAndRotation(0.0F, 3.5F, 0.0F, 0.0f, 0.0f, 1.6651f)
		);
		PartDefinition right_leg_8_upper = seg_8.addOrReplaceChild("right_leg_8_upper",
			CubeListBuilder.create().texOffs(28, 31).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 4.0F, 1.0F),
			PartPose.offsetAndRotation(-4.5F, 1.0F, 0.0F, 3.1266f, 0.0636f, -1.128f)
		);
		right_leg_8_upper.addOrReplaceChild("right_leg_8_lower",
			CubeListBuilder.create().texOffs(4, 25).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 4.5F, 1.0F),
			PartPose.offsetAndRotation(0.0F, 3.5F, 0.0F, 0.0f, 0.0f, 1.6651f)
		);

		// ── seg_9  (Z = 5.2) ────────────────────────────────────────────────
		PartDefinition seg_9 = root.addOrReplaceChild("seg_9",
			CubeListBuilder.create()
				.texOffs(30, 7).addBox(-6.0F, -2.0F, -1.5F, 12.0F, 3.0F, 3.0F)
				.texOffs(116, 42).addBox(-2.5F, -3.0F, -1.0F, 1.0F, 1.0F, 2.0F)
				.texOffs(122, 42).addBox(1.5F, -3.0F, -1.0F, 1.0F, 1.0F, 2.0F)
				.texOffs(80, 36).addBox(-4.0F, 1.0F, -1.0F, 8.0F, 1.0F, 2.0F),
			PartPose.offsetAndRotation(0.0F, 20.5F, 5.2F, 0.0F, 0.0F, 0.0F)
		);
		PartDefinition left_leg_9_upper = seg_9.addOrReplaceChild("left_leg_9_upper",
			CubeListBuilder.create().texOffs(32, 31).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 4.0F, 1.0F),
			PartPose.offsetAndRotation(4.5F, 1.0F, 0.0F, 0.0156f, 0.0623f, -1.9998f)
		);
		left_leg_9_upper.addOrReplaceChild("left_leg_9_lower",
			CubeListBuilder.create().texOffs(8, 25).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 4.5F, 1.0F),
			PartPose.offsetAndRotation(0.0F, 3.5F, 0.0F, 0.0f, 0.0f, 1.6206f)
		);
		PartDefinition right_leg_9_upper = seg_9.addOrReplaceChild("right_leg_9_upper",
			CubeListBuilder.create().texOffs(36, 31).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 4.0F, 1.0F),
			PartPose.offsetAndRotation(-4.5F, 1.0F, 0.0F, 3.1260f, 0.0623f, -1.1418f)
		);
		right_leg_9_upper.addOrReplaceChild("right_leg_9_lower",
			CubeListBuilder.create().texOffs(12, 25).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 4.5F, 1.0F),
			PartPose.offsetAndRotation(0.0F, 3.5F, 0.0F, 0.0f, 0.0f, 1.6206f)
		);

		// ── seg_10  (Z = 8.0) ───────────────────────────────────────────────
		PartDefinition seg_10 = root.addOrReplaceChild("seg_10",
			CubeListBuilder.create()
				.texOffs(0, 13).addBox(-5.5F, -2.0F, -1.5F, 11.0F, 3.0F, 3.0F)
				.texOffs(0, 45).addBox(-2.5F, -3.0F, -1.0F, 1.0F, 1.0F, 2.0F)
				.texOffs(6, 45).addBox(1.5F, -3.0F, -1.0F, 1.0F, 1.0F, 2.0F)
				.texOffs(18, 39).addBox(-3.5F, 1.0F, -1.0F, 7.0F, 1.0F, 2.0F),
			PartPose.offsetAndRotation(0.0F, 20.5F, 8.0F, 0.0F, 0.0F, 0.0F)
		);
		// From seg_10 on the body narrows: 11, 11, 10, 9, 8. The leg pivots follow the same half
		// width minus 1.5 rule, here 11/2 - 1.5 = 4, and the belly box follows the minus-four
		// rule, 11 - 4 = 7.
		PartDefinition left_leg_10_upper = seg_10.addOrReplaceChild("left_leg_10_upper",
			CubeListBuilder.create().texOffs(40, 31).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 4.0F, 1.0F),
			PartPose.offsetAndRotation(4.0F, 1.0F, 0.0F, 0.0158f, 0.0619f, -1.9957f)
		);
		left_leg_10_upper.addOrReplaceChild("left_leg_10_lower",
			CubeListBuilder.create().texOffs(16, 25).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 4.5F, 1.0F),
			PartPose.offsetAndRotation(0.0F, 3.5F, 0.0F, 0.0f, 0.0f, 1.6075f)
		);
		PartDefinition right_leg_10_upper = seg_10.addOrReplaceChild("right_leg_10_upper",
			CubeListBuilder.create().texOffs(44, 31).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 4.0F, 1.0F),
			PartPose.offsetAndRotation(-4.0F, 1.0F, 0.0F, 3.1258f, 0.0619f, -1.1459f)
		);
		right_leg_10_upper.addOrReplaceChild("right_leg_10_lower",
			CubeListBuilder.create().texOffs(20, 25).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 4.5F, 1.0F),
			PartPose.offsetAndRotation(0.0F, 3.5F, 0.0F, 0.0f, 0.0f, 1.6075f)
		);

		// ── seg_11  (Z = 10.8) ──────────────────────────────────────────────
		PartDefinition seg_11 = root.addOrReplaceChild("seg_11",
			CubeListBuilder.create()
				.texOffs(28, 13).addBox(-5.5F, -2.0F, -1.5F, 11.0F, 3.0F, 3.0F)
				.texOffs(12, 45).addBox(-2.5F, -3.0F, -1.0F, 1.0F, 1.0F, 2.0F)
				.texOffs(18, 45).addBox(1.5F, -3.0F, -1.0F, 1.0F, 1.0F, 2.0F)
				.texOffs(36, 39).addBox(-3.5F, 1.0F, -1.0F, 7.0F, 1.0F, 2.0F),
			PartPose.offsetAndRotation(0.0F, 20.5F, 10.8F, 0.0F, 0.0F, 0.0F)
		);
		PartDefinition left_leg_11_upper = seg_11.addOrReplaceChild("left_leg_11_upper",
			CubeListBuilder.create().texOffs(48, 31).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 4.0F, 1.0F),
			PartPose.offsetAndRotation(4.0F, 1.0F, 0.0F, 0.0154f, 0.0627f, -2.0042f)
		);
		left_leg_11_upper.addOrReplaceChild("left_leg_11_lower",
			CubeListBuilder.create().texOffs(24, 25).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 4.5F, 1.0F),
			PartPose.offsetAndRotation(0.0F, 3.5F, 0.0F, 0.0f, 0.0f, 1.6344f)
		);
		PartDefinition right_leg_11_upper = seg_11.addOrReplaceChild("right_leg_11_upper",
			CubeListBuilder.create().texOffs(52, 31).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 4.0F, 1.0F),
			PartPose.offsetAndRotation(-4.0F, 1.0F, 0.0F, 3.1262f, 0.0627f, -1.1374f)
		);
		right_leg_11_upper.addOrReplaceChild("right_leg_11_lower",
			CubeListBuilder.create().texOffs(28, 25).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 4.5F, 1.0F),
			PartPose.offsetAndRotation(0.0F, 3.5F, 0.0F, 0.0f, 0.0f, 1.6344f)
		);

		// ── seg_12  (Z = 13.6) ──────────────────────────────────────────────
		PartDefinition seg_12 = root.addOrReplaceChild("seg_12",
			CubeListBuilder.create()
				.texOffs(82, 13).addBox(-5.0F, -2.0F, -1.5F, 10.0F, 3.0F, 3.0F)
				.texOffs(24, 45).addBox(-2.5F, -3.0F, -1.0F, 1.0F, 1.0F, 2.0F)
				.texOffs(30, 45).addBox(1.5F, -3.0F, -1.0F, 1.0F, 1.0F, 2.0F)
				.texOffs(70, 39).addBox(-3.0F, 1.0F, -1.0F, 6.0F, 1.0F, 2.0F),
			PartPose.offsetAndRotation(0.0F, 20.5F, 13.6F, 0.0F, 0.0F, 0.0F)
		);
		// With a body 10 wide, the pivot is 10/2 - 1.5 = 3.5, the same as seg_2, though the angles
		// differ slightly (Z -2.0192 here against -1.9954).
		PartDefinition left_leg_12_upper = seg_12.addOrReplaceChild("left_leg_12_upper",
			CubeListBuilder.create().texOffs(56, 31).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 4.0F, 1.0F),
			PartPose.offsetAndRotation(3.5F, 1.0F, 0.0F, 0.0148f, 0.0642f, -2.0192f)
		);
		left_leg_12_upper.addOrReplaceChild("left_leg_12_lower",
			CubeListBuilder.create().texOffs(32, 25).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 4.5F, 1.0F),
			PartPose.offsetAndRotation(0.0F, 3.5F, 0.0F, 0.0f, 0.0f, 1.6839f)
		);
		PartDefinition right_leg_12_upper = seg_12.addOrReplaceChild("right_leg_12_upper",
			CubeListBuilder.create().texOffs(60, 31).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 4.0F, 1.0F),
			PartPose.offsetAndRotation(-3.5F, 1.0F, 0.0F, 3.1268f, 0.0642f, -1.1224f)
		);
		right_leg_12_upper.addOrReplaceChild("right_leg_12_lower",
			CubeListBuilder.create().texOffs(36, 25).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 4.5F, 1.0F),
			PartPose.offsetAndRotation(0.0F, 3.5F, 0.0F, 0.0f, 0.0f, 1.6839f)
		);

		// ── seg_13  (Z = 16.4) ──────────────────────────────────────────────
		PartDefinition seg_13 = root.addOrReplaceChild("seg_13",
			CubeListBuilder.create()
				.texOffs(24, 19).addBox(-4.5F, -2.0F, -1.5F, 9.0F, 3.0F, 3.0F)
				.texOffs(36, 45).addBox(-2.5F, -3.0F, -1.0F, 1.0F, 1.0F, 2.0F)
				.texOffs(42, 45).addBox(1.5F, -3.0F, -1.0F, 1.0F, 1.0F, 2.0F)
				.texOffs(100, 39).addBox(-2.5F, 1.0F, -1.0F, 5.0F, 1.0F, 2.0F),
			PartPose.offsetAndRotation(0.0F, 20.5F, 16.4F, 0.0F, 0.0F, 0.0F)
		);
		PartDefinition left_leg_13_upper = seg_13.addOrReplaceChild("left_leg_13_upper",
			CubeListBuilder.create().texOffs(64, 31).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 4.0F, 1.0F),
			PartPose.offsetAndRotation(3.0F, 1.0F, 0.0F, 0.0143f, 0.0656f, -2.0311f)
		);
		left_leg_13_upper.addOrReplaceChild("left_leg_13_lower",
			CubeListBuilder.create().texOffs(40, 25).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 4.5F, 1.0F),
			PartPose.offsetAndRotation(0.0F, 3.5F, 0.0F, 0.0f, 0.0f, 1.7253f)
		);
		PartDefinition right_leg_13_upper = seg_13.addOrReplaceChild("right_leg_13_upper",
			CubeListBuilder.create().texOffs(68, 31).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 4.0F, 1.0F),
			PartPose.offsetAndRotation(-3.0F, 1.0F, 0.0F, 3.1273f, 0.0656f, -1.1105f)
		);
		right_leg_13_upper.addOrReplaceChild("right_leg_13_lower",
			CubeListBuilder.create().texOffs(44, 25).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 4.5F, 1.0F),
			PartPose.offsetAndRotation(0.0F, 3.5F, 0.0F, 0.0f, 0.0f, 1.7253f)
		);

		// ── seg_14  (Z = 19.2) ──────────────────────────────────────────────
		PartDefinition seg_14 = root.addOrReplaceChild("seg_14",
			CubeListBuilder.create()
				.texOffs(48, 19).addBox(-4.0F, -2.0F, -1.5F, 8.0F, 3.0F, 3.0F)
				.texOffs(48, 45).addBox(-2.5F, -3.0F, -1.0F, 1.0F, 1.0F, 2.0F)
				.texOffs(54, 45).addBox(1.5F, -3.0F, -1.0F, 1.0F, 1.0F, 2.0F)
				.texOffs(0, 42).addBox(-2.0F, 1.0F, -1.0F, 4.0F, 1.0F, 2.0F),
			PartPose.offsetAndRotation(0.0F, 20.5F, 19.2F, 0.0F, 0.0F, 0.0F)
		);
		// seg_14 has the narrowest body, 8, so the pivot is 8/2 - 1.5 = 2.5 and the belly box is 8
		// - 4 = 4.
		PartDefinition left_leg_14_upper = seg_14.addOrReplaceChild("left_leg_14_upper",
			CubeListBuilder.create().texOffs(72, 31).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 4.0F, 1.0F),
			PartPose.offsetAndRotation(2.5F, 1.0F, 0.0F, 0.0142f, 0.0659f, -2.0337f)
		);
		// Same hinge at the upper box's tip as every other lower half. Its Z angle of 1.7348
		// against the upper's -2.0337 leaves roughly -0.30 rad.
		left_leg_14_upper.addOrReplaceChild("left_leg_14_lower",
			CubeListBuilder.create().texOffs(48, 25).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 4.5F, 1.0F),
			PartPose.offsetAndRotation(0.0F, 3.5F, 0.0F, 0.0f, 0.0f, 1.7348f)
		);
		// The pi relation still holds for the last pair: 3.1274 + 0.0142 ≈ 3.1416 and -1.1079 +
		// -2.0337 ≈ -3.1416.
		PartDefinition right_leg_14_upper = seg_14.addOrReplaceChild("right_leg_14_upper",
			CubeListBuilder.create().texOffs(76, 31).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 4.0F, 1.0F),
			PartPose.offsetAndRotation(-2.5F, 1.0F, 0.0F, 3.1274f, 0.0659f, -1.1079f)
		);
		// This is the last leg part added; seg_15 below gets no legs.
		right_leg_14_upper.addOrReplaceChild("right_leg_14_lower",
			CubeListBuilder.create().texOffs(52, 25).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 4.5F, 1.0F),
			PartPose.offsetAndRotation(0.0F, 3.5F, 0.0F, 0.0f, 0.0f, 1.7348f)
		);

		// ========================================================================
		// TAIL: seg_15  (Z = 22.0)
		// Cube: [-3,-1.5,-1.5] size [6,2,3], texOffs(56,25)
		// Second cube: [-1.5,-1,1.5] size [3,2,1], texOffs(12,42)
		// ========================================================================
		root.addOrReplaceChild("seg_15",
			CubeListBuilder.create()
				.texOffs(56, 25).addBox(-3.0F, -1.5F, -1.5F, 6.0F, 2.0F, 3.0F)
				.texOffs(12, 42).addBox(-1.5F, -1.0F, 1.5F, 3.0F, 2.0F, 1.0F),
			PartPose.offsetAndRotation(0.0F, 20.5F, 22.0F, 0.0F, 0.0F, 0.0F)
		);

		// The second tail box starts at Z 1.5, where the first one ends, so the tail reaches 22 +
		// 2.5 = 24.5. The head's front face sits at -20 + 0.5 - 3.5 = -23, so the boxes span
		// roughly 47.5 units along Z, not counting the antennae. The root holds 16 children, seg_0
		// to seg_15; all of them except seg_15 have children.
		return mesh;
	}

	/**
	 * Private and empty, so the class cannot be instantiated; create() and the two texture
	 * constants are its only public members.
	 */
	private ArthropleuraMesh() {
	}
}
