/*
 * Builds the Great Teratorn's model geometry as a tree of named parts under one "body" part. Each
 * part's pivot is relative to its parent, so a pose applied to a parent also carries its children:
 * arm to forearm to hand to six primary feathers, thigh to shank to foot, and neck to neck2 to
 * head, bill and jaw. The child names are the keys by which parts of a model built from this mesh
 * are found. Each box is given by a texture offset, a corner relative to the part's pivot, and a
 * size; a box with one zero dimension renders as a flat plane.
 */
package com.weltatix.primitivecraft.client.model;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Builds the Great Teratorn mesh.
 */
public final class GreatTeratornMesh {
    /**
     * Size in pixels of the texture addressed by every texOffs call below; the largest offsets
     * used (u 494, v 94) fall inside it.
     */
    public static final int TEXTURE_WIDTH = 512;
    public static final int TEXTURE_HEIGHT = 512;

    /**
     * Returns a new MeshDefinition on each call. Every part hangs off "body", whose pivot sits 8.8
     * units down the Y axis, which points downward in model space, so posing body moves the whole
     * bird.
     */
    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create(),
                PartPose.offsetAndRotation(0.0F, 8.8F, 0.0F, 0.0F, 0.0F, 0.0F));

        // Each helper adds children under distinct names, so the order of these calls does not
        // change the result; reusing a name in a later helper would make addOrReplaceChild drop
        // the earlier part.
        addTorso(body);
        addMantle(body);
        addTail(body);
        addRuff(body);
        addNeckHead(body);
        addWings(body);
        addLegs(body);
        return mesh;
    }

    private static void addTorso(PartDefinition body) {
        // The six boxes overlap in segments that together span z -18.4 to 11.4 along the body. The
        // zero offset makes torso share body's pivot, so its coordinates match body space.
        PartDefinition torso = body.addOrReplaceChild("torso", CubeListBuilder.create()
                .texOffs(166, 0).addBox(-9.2F, -6.4F, -11.6F, 18.0F, 12.0F, 9.0F)
                .texOffs(220, 0).addBox(-8.64F, -6.24F, -2.4F, 17.0F, 12.0F, 9.0F)
                .texOffs(150, 53).addBox(-7.36F, -5.2F, 6.4F, 15.0F, 10.0F, 5.0F)
                .texOffs(74, 33).addBox(-7.6F, -2.8F, -16.4F, 15.0F, 10.0F, 9.0F)
                .texOffs(154, 69).addBox(-5.6F, -0.8F, -18.4F, 11.0F, 6.0F, 3.0F)
                .texOffs(56, 53).addBox(-6.4F, 4.8F, -8.0F, 13.0F, 3.0F, 13.0F),
                PartPose.offset(0.0F, 0.0F, 0.0F));

        // Flat side planes along the torso flanks.
        torso.addOrReplaceChild("left_flank", CubeListBuilder.create()
                .texOffs(0, 0).addBox(9.28F, -5.2F, -10.0F, 0.0F, 13.0F, 20.0F),
                PartPose.offset(0.0F, 0.0F, 0.0F));
        // Both flanks have zero X width, so each renders as a single vertical plane. Placing them
        // at x ±9.28 puts them just outside the widest torso box, which spans x -9.2 to 8.8.
        torso.addOrReplaceChild("right_flank", CubeListBuilder.create()
                .texOffs(40, 0).addBox(-9.28F, -5.2F, -10.0F, 0.0F, 13.0F, 20.0F),
                PartPose.offset(0.0F, 0.0F, 0.0F));
    }

    private static void addMantle(PartDefinition body) {
        // The lower slab spans y -8.4 to -6.4, so its underside meets the top of the torso at
        // -6.4. The smaller slab is stacked 1.2 units higher.
        body.addOrReplaceChild("mantle", CubeListBuilder.create()
                .texOffs(80, 0).addBox(-10.4F, -8.4F, -12.4F, 21.0F, 2.0F, 22.0F)
                .texOffs(0, 53).addBox(-7.2F, -9.6F, -9.6F, 14.0F, 2.0F, 14.0F),
                PartPose.offset(0.0F, 0.0F, 0.0F));
    }

    private static void addTail(PartDefinition body) {
        // The rump pivots at z 11.2, next to where the rear torso box ends at z 11.4, and is
        // pitched 0.08 rad. The tail is its child, so it follows any rump rotation.
        PartDefinition rump = body.addOrReplaceChild("rump", CubeListBuilder.create()
                .texOffs(108, 53).addBox(-6.8F, -4.0F, 0.0F, 14.0F, 9.0F, 7.0F),
                PartPose.offsetAndRotation(0.0F, -0.8F, 11.2F, 0.08F, 0.0F, 0.0F));

        // The tail pivot at z 6 lies one unit inside the rump's 7-unit depth. Its net pitch
        // relative to body is 0.08 - 0.06 = 0.02 rad. The two 18x14 planes sit 0.25 apart in y,
        // and the smaller plane lies above both.
        rump.addOrReplaceChild("tail", CubeListBuilder.create()
                // Stacked flat planes give the tail some thickness.
                .texOffs(312, 53).addBox(-9.2F, -0.125F, 0.0F, 18.0F, 0.0F, 14.0F)
                .texOffs(376, 53).addBox(-9.2F, 0.125F, 0.0F, 18.0F, 0.0F, 14.0F)
                .texOffs(110, 69).addBox(-6.4F, -0.375F, -1.6F, 13.0F, 0.0F, 9.0F),
                PartPose.offsetAndRotation(0.0F, -0.4F, 6.0F, -0.06F, 0.0F, 0.0F));
    }

    private static void addRuff(PartDefinition body) {
        // The ruff uses the same pivot as the neck, (0, -2.8, -14). Because it is a child of body
        // rather than of the neck, turning the neck does not move it.
        body.addOrReplaceChild("ruff", CubeListBuilder.create()
                .texOffs(456, 33).addBox(-7.84F, -6.0F, -2.8F, 16.0F, 12.0F, 6.0F)
                .texOffs(410, 33).addBox(-10.0F, -8.0F, -4.0F, 20.0F, 15.0F, 3.0F)
                .texOffs(190, 53).addBox(-9.2F, -6.96F, 0.0F, 18.0F, 13.0F, 2.0F),
                PartPose.offsetAndRotation(0.0F, -2.8F, -14.0F, 0.0F, 0.0F, 0.0F));
    }

    private static void addNeckHead(PartDefinition body) {
        // The neck chain's X rotations compound: neck -0.35, neck2 +0.50 and head -0.15 sum to 0
        // rad. The neck dips, neck2 rises, and the head ends level with the body.
        PartDefinition neck = body.addOrReplaceChild("neck", CubeListBuilder.create()
                .texOffs(440, 53).addBox(-2.56F, -2.8F, -7.2F, 5.0F, 5.0F, 8.0F),
                PartPose.offsetAndRotation(0.0F, -2.8F, -14.0F, -0.35F, 0.0F, 0.0F));

        PartDefinition neck2 = neck.addOrReplaceChild("neck2", CubeListBuilder.create()
                .texOffs(490, 53).addBox(-2.24F, -2.4F, -6.0F, 4.0F, 5.0F, 7.0F),
                PartPose.offsetAndRotation(0.0F, -0.4F, -6.4F, 0.50F, 0.0F, 0.0F));

        // The head's pivot lies 5.2 units forward of neck2's pivot and 0.4 up, near the front of
        // neck2's 7-deep box, which spans z -6 to 1.
        PartDefinition head = neck2.addOrReplaceChild("head", CubeListBuilder.create()
                .texOffs(230, 53).addBox(-3.52F, -3.6F, -6.0F, 7.0F, 7.0F, 8.0F)
                // Brow and nape along the upper edge of the head.
                .texOffs(436, 79).addBox(-4.0F, -4.0F, -5.2F, 8.0F, 2.0F, 5.0F)
                .texOffs(462, 79).addBox(-2.0F, -4.8F, -3.2F, 4.0F, 2.0F, 5.0F)
                // Lower face/throat edge.
                .texOffs(182, 69).addBox(-4.0F, 1.2F, -4.0F, 8.0F, 3.0F, 6.0F),
                PartPose.offsetAndRotation(0.0F, -0.4F, -5.2F, -0.15F, 0.0F, 0.0F));

        // Hooked bill.
        head.addOrReplaceChild("bill", CubeListBuilder.create()
                .texOffs(0, 69).addBox(-2.16F, -2.4F, -10.8F, 4.0F, 5.0F, 5.0F)
                .texOffs(480, 79).addBox(-1.76F, -1.2F, -13.76F, 4.0F, 4.0F, 3.0F)
                .texOffs(266, 69).addBox(-1.44F, -0.4F, -15.84F, 3.0F, 6.0F, 3.0F)
                .texOffs(102, 87).addBox(-2.48F, -2.16F, -7.2F, 5.0F, 3.0F, 2.0F),
                PartPose.offset(0.0F, 0.0F, 0.0F));

        // The bill has a zero offset, so its boxes are placed in head space. The jaw has its own
        // pivot under the bill, at y 2.16 and z -5.6, so a pose on the jaw turns it about that
        // point without moving the bill.
        head.addOrReplaceChild("jaw", CubeListBuilder.create()
                .texOffs(210, 69).addBox(-1.68F, 0.0F, -6.8F, 3.0F, 2.0F, 7.0F),
                PartPose.offsetAndRotation(0.0F, 2.16F, -5.6F, 0.0F, 0.0F, 0.0F));
    }

    private static void addWings(PartDefinition body) {
        // The left arm pivots at the shoulder (8, -4.4, -8.4). Its solid bone box runs 17 units
        // along +X, and two pairs of planes trail behind it, one pair at y ±0.375 and one at
        // ±0.125, like the tail's stacked layers.
        PartDefinition leftArm = body.addOrReplaceChild("left_arm", CubeListBuilder.create()
                .texOffs(18, 69).addBox(0.0F, -1.6F, -3.04F, 17.0F, 3.0F, 6.0F)
                .texOffs(278, 69).addBox(0.0F, -0.375F, 0.8F, 17.0F, 0.0F, 8.0F)
                .texOffs(328, 69).addBox(0.0F, 0.375F, 0.8F, 17.0F, 0.0F, 8.0F)
                .texOffs(272, 0).addBox(0.0F, -0.125F, 2.0F, 17.0F, 0.0F, 20.0F)
                .texOffs(346, 0).addBox(0.0F, 0.125F, 2.0F, 17.0F, 0.0F, 20.0F),
                PartPose.offsetAndRotation(8.0F, -4.4F, -8.4F, 0.0F, 0.0F, 0.0F));
        // The forearm's offset of 16 sits one unit inside the arm's 17-unit length, so the two
        // segments overlap. Its pivot lands at x 8 + 16 = 24 in body space, and the hand's pivot
        // at 24 + 16.8 = 40.8.
        PartDefinition leftForearm = leftArm.addOrReplaceChild("left_forearm", CubeListBuilder.create()
                .texOffs(0, 79).addBox(0.0F, -1.44F, -2.64F, 18.0F, 3.0F, 5.0F)
                .texOffs(92, 79).addBox(0.0F, -0.375F, 0.8F, 18.0F, 0.0F, 7.0F)
                .texOffs(142, 79).addBox(0.0F, 0.375F, 0.8F, 18.0F, 0.0F, 7.0F)
                .texOffs(122, 33).addBox(0.0F, -0.125F, 2.0F, 18.0F, 0.0F, 18.0F)
                .texOffs(194, 33).addBox(0.0F, 0.125F, 2.0F, 18.0F, 0.0F, 18.0F),
                PartPose.offset(16.0F, 0.0F, 0.0F));
        PartDefinition leftHand = leftForearm.addOrReplaceChild("left_hand", CubeListBuilder.create()
                .texOffs(42, 87).addBox(0.0F, -1.2F, -2.24F, 11.0F, 2.0F, 4.0F)
                .texOffs(292, 79).addBox(0.0F, -0.375F, 0.8F, 11.0F, 0.0F, 7.0F)
                .texOffs(328, 79).addBox(0.0F, 0.375F, 0.8F, 11.0F, 0.0F, 7.0F),
                PartPose.offset(16.8F, 0.0F, 0.0F));
        // The six primaries fan out from the hand. Their pivots step inward along it (9.6, 8.32,
        // 6.88, 5.28, 3.68, 2.08), all at z 2.4. Their yaw sweeps from 0.2 to -0.97 rad, so each
        // later feather points further back. Their lengths are 20, 22, 21, 19, 16 and 14.
        leftHand.addOrReplaceChild("left_primary_0", CubeListBuilder.create()
                .texOffs(328, 87).addBox(0.0F, 0.0F, -1.36F, 20.0F, 0.0F, 3.0F),
                PartPose.offsetAndRotation(9.6F, 0.0F, 2.4F, 0.0F, 0.2F, 0.0F));
        leftHand.addOrReplaceChild("left_primary_1", CubeListBuilder.create()
                .texOffs(132, 87).addBox(0.0F, 0.0F, -1.36F, 22.0F, 0.0F, 3.0F),
                PartPose.offsetAndRotation(8.32F, 0.0F, 2.4F, 0.0F, -0.02F, 0.0F));
        leftHand.addOrReplaceChild("left_primary_2", CubeListBuilder.create()
                .texOffs(232, 87).addBox(0.0F, 0.0F, -1.36F, 21.0F, 0.0F, 3.0F),
                PartPose.offsetAndRotation(6.88F, 0.0F, 2.4F, 0.0F, -0.24F, 0.0F));
        leftHand.addOrReplaceChild("left_primary_3", CubeListBuilder.create()
                .texOffs(420, 87).addBox(0.0F, 0.0F, -1.36F, 19.0F, 0.0F, 3.0F),
                PartPose.offsetAndRotation(5.28F, 0.0F, 2.4F, 0.0F, -0.47F, 0.0F));
        leftHand.addOrReplaceChild("left_primary_4", CubeListBuilder.create()
                .texOffs(0, 94).addBox(0.0F, 0.0F, -1.36F, 16.0F, 0.0F, 3.0F),
                PartPose.offsetAndRotation(3.68F, 0.0F, 2.4F, 0.0F, -0.71F, 0.0F));
        leftHand.addOrReplaceChild("left_primary_5", CubeListBuilder.create()
                .texOffs(76, 94).addBox(0.0F, 0.0F, -1.36F, 14.0F, 0.0F, 3.0F),
                PartPose.offsetAndRotation(2.08F, 0.0F, 2.4F, 0.0F, -0.97F, 0.0F));

        // Right wing mirrors the left; its boxes extend along -X from the body.
        PartDefinition rightArm = body.addOrReplaceChild("right_arm", CubeListBuilder.create()
                .texOffs(64, 69).addBox(-16.8F, -1.6F, -3.04F, 17.0F, 3.0F, 6.0F)
                .texOffs(378, 69).addBox(-16.8F, -0.375F, 0.8F, 17.0F, 0.0F, 8.0F)
                .texOffs(428, 69).addBox(-16.8F, 0.375F, 0.8F, 17.0F, 0.0F, 8.0F)
                .texOffs(420, 0).addBox(-16.8F, -0.125F, 2.0F, 17.0F, 0.0F, 20.0F)
                .texOffs(0, 33).addBox(-16.8F, 0.125F, 2.0F, 17.0F, 0.0F, 20.0F),
                PartPose.offsetAndRotation(-8.0F, -4.4F, -8.4F, 0.0F, 0.0F, 0.0F));
        // The forearm box spans x -17.6 to 0.4, the negated counterpart of the left forearm's 0 to
        // 18 span, and the -16 offset mirrors the left pivot.
        PartDefinition rightForearm = rightArm.addOrReplaceChild("right_forearm", CubeListBuilder.create()
                .texOffs(46, 79).addBox(-17.6F, -1.44F, -2.64F, 18.0F, 3.0F, 5.0F)
                .texOffs(192, 79).addBox(-17.6F, -0.375F, 0.8F, 18.0F, 0.0F, 7.0F)
                .texOffs(242, 79).addBox(-17.6F, 0.375F, 0.8F, 18.0F, 0.0F, 7.0F)
                .texOffs(266, 33).addBox(-17.6F, -0.125F, 2.0F, 18.0F, 0.0F, 18.0F)
                .texOffs(338, 33).addBox(-17.6F, 0.125F, 2.0F, 18.0F, 0.0F, 18.0F),
                PartPose.offset(-16.0F, 0.0F, 0.0F));
        PartDefinition rightHand = rightForearm.addOrReplaceChild("right_hand", CubeListBuilder.create()
                .texOffs(72, 87).addBox(-10.8F, -1.2F, -2.24F, 11.0F, 2.0F, 4.0F)
                .texOffs(364, 79).addBox(-10.8F, -0.375F, 0.8F, 11.0F, 0.0F, 7.0F)
                .texOffs(400, 79).addBox(-10.8F, 0.375F, 0.8F, 11.0F, 0.0F, 7.0F),
                PartPose.offset(-16.8F, 0.0F, 0.0F));
        // The right primaries negate the left side's x offsets and yaw angles. Each box starts at
        // roughly minus its length, so the feather extends along -X from its pivot.
        rightHand.addOrReplaceChild("right_primary_0", CubeListBuilder.create()
                .texOffs(374, 87).addBox(-20.4F, 0.0F, -1.36F, 20.0F, 0.0F, 3.0F),
                PartPose.offsetAndRotation(-9.6F, 0.0F, 2.4F, 0.0F, -0.2F, 0.0F));
        rightHand.addOrReplaceChild("right_primary_1", CubeListBuilder.create()
                .texOffs(182, 87).addBox(-21.6F, 0.0F, -1.36F, 22.0F, 0.0F, 3.0F),
                PartPose.offsetAndRotation(-8.32F, 0.0F, 2.4F, 0.0F, 0.02F, 0.0F));
        rightHand.addOrReplaceChild("right_primary_2", CubeListBuilder.create()
                .texOffs(280, 87).addBox(-20.8F, 0.0F, -1.36F, 21.0F, 0.0F, 3.0F),
                PartPose.offsetAndRotation(-6.88F, 0.0F, 2.4F, 0.0F, 0.24F, 0.0F));
        rightHand.addOrReplaceChild("right_primary_3", CubeListBuilder.create()
                .texOffs(464, 87).addBox(-18.8F, 0.0F, -1.36F, 19.0F, 0.0F, 3.0F),
                PartPose.offsetAndRotation(-5.28F, 0.0F, 2.4F, 0.0F, 0.47F, 0.0F));
        rightHand.addOrReplaceChild("right_primary_4", CubeListBuilder.create()
                .texOffs(38, 94).addBox(-16.4F, 0.0F, -1.36F, 16.0F, 0.0F, 3.0F),
                PartPose.offsetAndRotation(-3.68F, 0.0F, 2.4F, 0.0F, 0.71F, 0.0F));
        rightHand.addOrReplaceChild("right_primary_5", CubeListBuilder.create()
                .texOffs(110, 94).addBox(-14.0F, 0.0F, -1.36F, 14.0F, 0.0F, 3.0F),
                PartPose.offsetAndRotation(-2.08F, 0.0F, 2.4F, 0.0F, 0.97F, 0.0F));
    }

    private static void addLegs(PartDefinition body) {
        // The thigh pivots 4.96 units to the side of the centre line and 2.8 below body's pivot.
        // Its box spans y -1.6 to 6.4, so the shank pivot at y 6 sits inside the thigh.
        PartDefinition leftThigh = body.addOrReplaceChild("left_thigh", CubeListBuilder.create()
                .texOffs(260, 53).addBox(-3.04F, -1.6F, -3.36F, 6.0F, 8.0F, 7.0F),
                PartPose.offsetAndRotation(4.96F, 2.8F, 2.8F, 0.0F, 0.0F, 0.0F));
        // The shank runs 10 units down from its pivot, and the foot pivots at its bottom. That
        // puts the foot 2.8 + 6 + 10 = 18.8 below body's pivot, at model y 27.6. Each claw box
        // starts at y 0.25 and is 2 tall, so it hangs 1.25 below its one-unit-tall toe. Front
        // claws begin 0.28 beyond their toe tips (toe tip z -6.24, claw from -7.52), and the rear
        // claw begins 0.36 behind its toe.
        PartDefinition leftShank = leftThigh.addOrReplaceChild("left_shank", CubeListBuilder.create()
                .texOffs(466, 53).addBox(-1.36F, 0.0F, -1.36F, 3.0F, 10.0F, 3.0F),
                PartPose.offset(0.0F, 6.0F, 0.0F));
        // Three forward toes and one rear toe, each tipped with a claw.
        leftShank.addOrReplaceChild("left_foot", CubeListBuilder.create()
                .texOffs(494, 79).addBox(-2.4F, 0.0F, -6.24F, 1.0F, 1.0F, 6.0F)
                .texOffs(144, 94).addBox(-2.24F, 0.25F, -7.52F, 1.0F, 2.0F, 1.0F)
                .texOffs(230, 69).addBox(-0.72F, 0.0F, -7.6F, 1.0F, 1.0F, 8.0F)
                .texOffs(148, 94).addBox(-0.56F, 0.25F, -8.88F, 1.0F, 2.0F, 1.0F)
                .texOffs(0, 87).addBox(0.96F, 0.0F, -5.92F, 1.0F, 1.0F, 6.0F)
                .texOffs(152, 94).addBox(1.12F, 0.25F, -7.2F, 1.0F, 2.0F, 1.0F)
                .texOffs(116, 87).addBox(-0.72F, 0.0F, 0.0F, 1.0F, 1.0F, 3.0F)
                .texOffs(156, 94).addBox(-0.56F, 0.25F, 3.36F, 1.0F, 2.0F, 1.0F),
                PartPose.offset(0.0F, 10.0F, 0.0F));

        // Right leg mirrors the left.
        PartDefinition rightThigh = body.addOrReplaceChild("right_thigh", CubeListBuilder.create()
                .texOffs(286, 53).addBox(-3.04F, -1.6F, -3.36F, 6.0F, 8.0F, 7.0F),
                PartPose.offsetAndRotation(-4.96F, 2.8F, 2.8F, 0.0F, 0.0F, 0.0F));
        // Only the x sign of the thigh offset and the texture offsets differ from the left leg;
        // the shank geometry and pose are the same.
        PartDefinition rightShank = rightThigh.addOrReplaceChild("right_shank", CubeListBuilder.create()
                .texOffs(478, 53).addBox(-1.36F, 0.0F, -1.36F, 3.0F, 10.0F, 3.0F),
                PartPose.offset(0.0F, 6.0F, 0.0F));
        // The foot boxes use exactly the left foot's coordinates; only their texture offsets
        // differ.
        rightShank.addOrReplaceChild("right_foot", CubeListBuilder.create()
                .texOffs(14, 87).addBox(-2.4F, 0.0F, -6.24F, 1.0F, 1.0F, 6.0F)
                .texOffs(160, 94).addBox(-2.24F, 0.25F, -7.52F, 1.0F, 2.0F, 1.0F)
                .texOffs(248, 69).addBox(-0.72F, 0.0F, -7.6F, 1.0F, 1.0F, 8.0F)
                .texOffs(164, 94).addBox(-0.56F, 0.25F, -8.88F, 1.0F, 2.0F, 1.0F)
                .texOffs(28, 87).addBox(0.96F, 0.0F, -5.92F, 1.0F, 1.0F, 6.0F)
                .texOffs(168, 94).addBox(1.12F, 0.25F, -7.2F, 1.0F, 2.0F, 1.0F)
                .texOffs(124, 87).addBox(-0.72F, 0.0F, 0.0F, 1.0F, 1.0F, 3.0F)
                .texOffs(172, 94).addBox(-0.56F, 0.25F, 3.36F, 1.0F, 2.0F, 1.0F),
                PartPose.offset(0.0F, 10.0F, 0.0F));
    }

    /**
     * The class exposes only static members, and this private constructor keeps it from being
     * instantiated.
     */
    private GreatTeratornMesh() {
    }
}
