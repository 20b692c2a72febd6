package com.weltatix.primitivecraft.client.model;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * The woolly mammoth mesh. Base body faces -Z (forward) with the rump toward
 * +Z. Leg gait motion is layered on top of this base posture by
 * {@code HerdLegs}.
 */
public final class MammothMesh {
    /**
     * Every texOffs below must fit inside this 256 by 256 sheet, for example the body box at (0,
     * 0) with size 28 x 27 x 40 unwraps to 136 wide and 67 tall.
     */
    public static final int TEXTURE_WIDTH = 256;
    public static final int TEXTURE_HEIGHT = 256;

    /**
     * Builds the part tree that MammothModel looks up by name, so renaming or reparenting any part
     * here breaks its getChild calls. Rotations are in radians and offsets in model pixels
     * relative to the parent's pivot.
     */
    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Body: main box with a shoulder hump on top.
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-14.0F, -26.0F, -20.0F, 28.0F, 27.0F, 40.0F)
                        // shoulder hump
                        .texOffs(148, 67).addBox(-12.0F, -33.0F, -20.0F, 24.0F, 8.0F, 18.0F),
                PartPose.offsetAndRotation(0.0F, 7.0F, 0.0F, 0.0F, 0.0F, 0.0F));

        // ---- Head: a long face jutting to -Z. Inherits the body bob.
        PartDefinition head = body.addOrReplaceChild("head",
                CubeListBuilder.create()
                        .texOffs(78, 67).addBox(-10.0F, -17.0F, -15.0F, 20.0F, 20.0F, 15.0F)
                        // low brow ridge over the eyes
                        .texOffs(178, 145).addBox(-8.0F, -23.0F, -12.0F, 16.0F, 7.0F, 11.0F),
                // Slight base tilt of the whole head.
                PartPose.offsetAndRotation(0.0F, -14.0F, -18.0F, 0.15F, 0.0F, 0.0F));

        // Beard: a thin slab hanging below the chin. It stays attached to the
        // head (no independent motion).
        head.addOrReplaceChild("beard",
                CubeListBuilder.create()
                        .texOffs(12, 195).addBox(-9.0F, 0.0F, 0.0F, 18.0F, 9.0F, 1.0F),
                PartPose.offsetAndRotation(0.0F, 2.0F, -8.0F, 0.0F, 0.0F, 0.0F));

        // ---- Ears: flat flaps hanging down the sides of the head.
        head.addOrReplaceChild("left_ear",
                CubeListBuilder.create()
                        .texOffs(218, 165).addBox(0.0F, 0.0F, -3.0F, 2.0F, 8.0F, 6.0F),
                PartPose.offsetAndRotation(10.0F, -12.0F, -5.0F, 0.0F, 0.0F, 0.0F));
        // Mirrors left_ear: the box runs from -2 to 0 on X so the flap grows outward from the
        // pivot at x = -10, as the left one grows from 0 to 2 at x = +10.
        head.addOrReplaceChild("right_ear",
                CubeListBuilder.create()
                        .texOffs(234, 165).addBox(-2.0F, 0.0F, -3.0F, 2.0F, 8.0F, 6.0F),
                PartPose.offsetAndRotation(-10.0F, -12.0F, -5.0F, 0.0F, 0.0F, 0.0F));

        // ---- Trunk: chained segments so it can curl. PartPose order is
        //      (x, y, z, xRot, yRot, zRot).
        PartDefinition trunk = head.addOrReplaceChild("trunk",
                CubeListBuilder.create()
                        .texOffs(134, 145).addBox(-3.5F, 0.0F, -3.5F, 7.0F, 12.0F, 7.0F),
                PartPose.offsetAndRotation(0.0F, -1.0F, -14.0F, -0.15F, 0.0F, 0.0F));
        // Each segment is pivoted at the bottom of its parent (y 11 on a 12-tall box, y 10 on an
        // 11-tall box), so the overlap keeps the joints closed when setupAnim bends them.
        PartDefinition trunkMid = trunk.addOrReplaceChild("trunk_mid",
                CubeListBuilder.create()
                        .texOffs(144, 165).addBox(-3.0F, 0.0F, -3.0F, 6.0F, 11.0F, 6.0F),
                PartPose.offsetAndRotation(0.0F, 11.0F, 0.0F, 0.1F, 0.0F, 0.0F));
        // The tip is the only trunk segment with a strong negative base tilt, giving the resting
        // curl; setupAnim then subtracts more on it for trumpet and graze.
        trunkMid.addOrReplaceChild("trunk_tip",
                CubeListBuilder.create()
                        .texOffs(0, 182).addBox(-2.5F, 0.0F, -2.5F, 5.0F, 8.0F, 5.0F),
                PartPose.offsetAndRotation(0.0F, 10.0F, 0.0F, -0.35F, 0.0F, 0.0F));

        // Left tusk chain (root +X, mirrored by the right tusk on -X). Both
        // tusks are hidden on babies in setupAnim.
        PartDefinition leftTusk = head.addOrReplaceChild("left_tusk",
                CubeListBuilder.create()
                        .texOffs(188, 182).addBox(-1.5F, 0.0F, -1.5F, 3.0F, 9.0F, 3.0F),
                PartPose.offsetAndRotation(6.0F, 1.0F, -12.0F, -0.35F, 0.0F, -0.3F));
        // Each tusk segment sits 1 pixel short of its parent's length (8 on a 9-tall box),
        // overlapping so the curve has no gaps as the xRot values build up along the chain.
        leftTusk.addOrReplaceChild("left_tusk_2",
                CubeListBuilder.create()
                        .texOffs(200, 182).addBox(-1.5F, 0.0F, -1.5F, 3.0F, 9.0F, 3.0F),
                PartPose.offsetAndRotation(0.0F, 8.0F, 0.0F, -0.5F, 0.0F, -0.05F));
        // The tip uses a larger zRot than the root segment so the tusk sweeps back outward; the
        // right chain negates every zRot for the mirror.
        PartDefinition leftTusk3 = leftTusk.getChild("left_tusk_2").addOrReplaceChild("left_tusk_3",
                CubeListBuilder.create()
                        .texOffs(236, 182).addBox(-1.5F, 0.0F, -1.5F, 3.0F, 8.0F, 3.0F),
                PartPose.offsetAndRotation(0.0F, 8.0F, 0.0F, -0.6F, 0.0F, 0.25F));
        leftTusk3.addOrReplaceChild("left_tusk_tip",
                CubeListBuilder.create()
                        .texOffs(50, 195).addBox(-1.0F, 0.0F, -1.0F, 2.0F, 8.0F, 2.0F),
                PartPose.offsetAndRotation(0.0F, 7.0F, 0.0F, -0.6F, 0.0F, 0.35F));

        // Right tusk chain: mirror of the left.
        PartDefinition rightTusk = head.addOrReplaceChild("right_tusk",
                CubeListBuilder.create()
                        .texOffs(212, 182).addBox(-1.5F, 0.0F, -1.5F, 3.0F, 9.0F, 3.0F),
                PartPose.offsetAndRotation(-6.0F, 1.0F, -12.0F, -0.35F, 0.0F, 0.3F));
        // Only left_tusk and right_tusk are toggled in setupAnim; the inner segments follow
        // because a hidden parent hides its children.
        PartDefinition rightTusk2 = rightTusk.addOrReplaceChild("right_tusk_2",
                CubeListBuilder.create()
                        .texOffs(224, 182).addBox(-1.5F, 0.0F, -1.5F, 3.0F, 9.0F, 3.0F),
                PartPose.offsetAndRotation(0.0F, 8.0F, 0.0F, -0.5F, 0.0F, 0.05F));
        PartDefinition rightTusk3 = rightTusk2.addOrReplaceChild("right_tusk_3",
                CubeListBuilder.create()
                        .texOffs(0, 195).addBox(-1.5F, 0.0F, -1.5F, 3.0F, 8.0F, 3.0F),
                PartPose.offsetAndRotation(0.0F, 8.0F, 0.0F, -0.6F, 0.0F, -0.25F));
        rightTusk3.addOrReplaceChild("right_tusk_tip",
                CubeListBuilder.create()
                        .texOffs(58, 195).addBox(-1.0F, 0.0F, -1.0F, 2.0F, 8.0F, 2.0F),
                PartPose.offsetAndRotation(0.0F, 7.0F, 0.0F, -0.6F, 0.0F, -0.35F));

        // ---- Tail: short, with a tuft at its tip.
        PartDefinition tail = body.addOrReplaceChild("tail",
                CubeListBuilder.create()
                        .texOffs(20, 182).addBox(-1.0F, 0.0F, 0.0F, 2.0F, 11.0F, 2.0F),
                PartPose.offsetAndRotation(0.0F, -15.0F, 20.0F, 0.35F, 0.0F, 0.0F));
        // The tuft starts at y 10 on an 11-tall tail box, so it overlaps the tail's last pixel.
        tail.addOrReplaceChild("tail_tuft",
                CubeListBuilder.create()
                        .texOffs(66, 195).addBox(-1.5F, 0.0F, -0.5F, 3.0F, 4.0F, 3.0F),
                PartPose.offsetAndRotation(0.0F, 10.0F, 0.0F, 0.0F, 0.0F, 0.0F));

        // ---- Wooly hair: flaps hanging along the flanks.
        body.addOrReplaceChild("left_hair",
                CubeListBuilder.create()
                        .texOffs(136, 0).addBox(0.0F, -2.0F, -19.0F, 1.0F, 14.0F, 38.0F),
                PartPose.offsetAndRotation(14.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        // The box spans -1 to 0 on X so the flap lies outside the body's -14 face; the left flap
        // spans 0 to 1 from +14.
        body.addOrReplaceChild("right_hair",
                CubeListBuilder.create()
                        .texOffs(0, 67).addBox(-1.0F, -2.0F, -19.0F, 1.0F, 14.0F, 38.0F),
                PartPose.offsetAndRotation(-14.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        // Wool hanging along the chest.
        body.addOrReplaceChild("chest_hair",
                CubeListBuilder.create()
                        .texOffs(80, 145).addBox(-13.0F, 0.0F, -1.0F, 26.0F, 18.0F, 1.0F),
                PartPose.offsetAndRotation(0.0F, -6.0F, -20.0F, 0.0F, 0.0F, 0.0F));
        // Wool hanging at the rear of the body.
        body.addOrReplaceChild("rear_hair",
                CubeListBuilder.create()
                        .texOffs(168, 165).addBox(-12.0F, 0.0F, 0.0F, 24.0F, 14.0F, 1.0F),
                PartPose.offsetAndRotation(0.0F, -4.0F, 20.0F, 0.0F, 0.0F, 0.0F));

        // ---- Pelt: the riding harness draped over the back and down the
        //      flanks. The state's `saddled` flag drives this part's
        //      visibility in setupAnim.
        body.addOrReplaceChild("pelt",
                CubeListBuilder.create()
                        .texOffs(0, 145).addBox(-11.0F, -2.0F, -2.0F, 22.0F, 2.0F, 18.0F)
                        .texOffs(162, 145).addBox(15.0F, 0.0F, 4.0F, 1.0F, 16.0F, 3.0F)
                        .texOffs(170, 145).addBox(-16.0F, 0.0F, 4.0F, 1.0F, 16.0F, 3.0F),
                PartPose.offsetAndRotation(0.0F, -26.0F, 0.0F, 0.0F, 0.0F, 0.0F));

        // ---- Pack: two side panniers and a strap across the top. Shown when
        //      the state's `hasPack` flag is set.
        body.addOrReplaceChild("pack",
                CubeListBuilder.create()
                        .texOffs(0, 119).addBox(15.5F, 0.0F, -7.0F, 6.0F, 12.0F, 14.0F)
                        .texOffs(40, 119).addBox(-21.5F, 0.0F, -7.0F, 6.0F, 12.0F, 14.0F)
                        .texOffs(78, 195).addBox(-15.0F, -12.0F, -1.0F, 30.0F, 2.0F, 2.0F),
                PartPose.offsetAndRotation(0.0F, -16.0F, 6.0F, 0.0F, 0.0F, 0.0F));

        // ---- Legs: each split into an upper part, a lower part and a foot.
        //      The lower part's xRot gives a constant knee bend;
        //      HerdLegs.pose adds the gait motion on top.
        PartDefinition lfUpper = body.addOrReplaceChild("left_front_upper",
                CubeListBuilder.create()
                        .texOffs(80, 119).addBox(-5.0F, -2.5F, -5.0F, 10.0F, 12.0F, 10.0F),
                PartPose.offsetAndRotation(8.5F, 0.0F, -12.0F, -0.4305F, 0.0F, 0.0F));
        // The lower leg's +0.9874 bend almost cancels the upper's -0.4305 tilt and the foot's
        // -0.5569: the three add up to 0, so the foot stays level with the ground at rest.
        PartDefinition lfLower = lfUpper.addOrReplaceChild("left_front_lower",
                CubeListBuilder.create()
                        .texOffs(0, 165).addBox(-4.5F, -0.5F, -4.5F, 9.0F, 8.0F, 9.0F),
                PartPose.offsetAndRotation(0.0F, 9.5F, 0.0F, 0.9874F, 0.0F, 0.0F));
        lfLower.addOrReplaceChild("left_front_foot",
                CubeListBuilder.create()
                        .texOffs(28, 182).addBox(-5.0F, 0.0F, -5.0F, 10.0F, 2.0F, 10.0F),
                PartPose.offsetAndRotation(0.0F, 7.5F, 0.0F, -0.5569F, 0.0F, 0.0F));
        // Right front leg copies the left exactly apart from the mirrored X offset; keep both in
        // step when tuning.
        PartDefinition rfUpper = body.addOrReplaceChild("right_front_upper",
                CubeListBuilder.create()
                        .texOffs(120, 119).addBox(-5.0F, -2.5F, -5.0F, 10.0F, 12.0F, 10.0F),
                PartPose.offsetAndRotation(-8.5F, 0.0F, -12.0F, -0.4305F, 0.0F, 0.0F));
        PartDefinition rfLower = rfUpper.addOrReplaceChild("right_front_lower",
                CubeListBuilder.create()
                        .texOffs(36, 165).addBox(-4.5F, -0.5F, -4.5F, 9.0F, 8.0F, 9.0F),
                PartPose.offsetAndRotation(0.0F, 9.5F, 0.0F, 0.9874F, 0.0F, 0.0F));
        rfLower.addOrReplaceChild("right_front_foot",
                CubeListBuilder.create()
                        .texOffs(68, 182).addBox(-5.0F, 0.0F, -5.0F, 10.0F, 2.0F, 10.0F),
                PartPose.offsetAndRotation(0.0F, 7.5F, 0.0F, -0.5569F, 0.0F, 0.0F));
        // The hind legs bend the other way, mirroring the front legs.
        PartDefinition lhUpper = body.addOrReplaceChild("left_hind_upper",
                CubeListBuilder.create()
                        .texOffs(160, 119).addBox(-5.0F, -2.5F, -5.0F, 10.0F, 12.0F, 10.0F),
                PartPose.offsetAndRotation(8.5F, 0.0F, 13.0F, 0.4305F, 0.0F, 0.0F));
        // Hind legs flip the signs of all three rotations; they still add up to 0 so the hind feet
        // also rest flat.
        PartDefinition lhLower = lhUpper.addOrReplaceChild("left_hind_lower",
                CubeListBuilder.create()
                        .texOffs(72, 165).addBox(-4.5F, -0.5F, -4.5F, 9.0F, 8.0F, 9.0F),
                PartPose.offsetAndRotation(0.0F, 9.5F, 0.0F, -0.9874F, 0.0F, 0.0F));
        lhLower.addOrReplaceChild("left_hind_foot",
                CubeListBuilder.create()
                        .texOffs(108, 182).addBox(-5.0F, 0.0F, -5.0F, 10.0F, 2.0F, 10.0F),
                PartPose.offsetAndRotation(0.0F, 7.5F, 0.0F, 0.5569F, 0.0F, 0.0F));
        PartDefinition rhUpper = body.addOrReplaceChild("right_hind_upper",
                CubeListBuilder.create()
                        .texOffs(200, 119).addBox(-5.0F, -2.5F, -5.0F, 10.0F, 12.0F, 10.0F),
                PartPose.offsetAndRotation(-8.5F, 0.0F, 13.0F, 0.4305F, 0.0F, 0.0F));
        PartDefinition rhLower = rhUpper.addOrReplaceChild("right_hind_lower",
                CubeListBuilder.create()
                        .texOffs(108, 165).addBox(-4.5F, -0.5F, -4.5F, 9.0F, 8.0F, 9.0F),
                PartPose.offsetAndRotation(0.0F, 9.5F, 0.0F, -0.9874F, 0.0F, 0.0F));
        rhLower.addOrReplaceChild("right_hind_foot",
                CubeListBuilder.create()
                        .texOffs(148, 182).addBox(-5.0F, 0.0F, -5.0F, 10.0F, 2.0F, 10.0F),
                PartPose.offsetAndRotation(0.0F, 7.5F, 0.0F, 0.5569F, 0.0F, 0.0F));

        return mesh;
    }

    /**
     * Holds only the static factory, so no instances are made.
     */
    private MammothMesh() {
    }
}
