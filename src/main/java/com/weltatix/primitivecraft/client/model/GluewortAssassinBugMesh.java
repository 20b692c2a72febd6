/*
 * Builds the assassin bug's part tree: a body pivot carrying thorax and abdomen boxes, a head with
 * a beak and two-segment antennae, and six two-segment legs. Each child's offset is measured from
 * its parent's pivot and its rotations stack on the parent's, so posing the body carries the head,
 * antennae and legs with it. Part names are the keys other code looks parts up by, and
 * addOrReplaceChild replaces an earlier child of the same name, so names must stay unique under
 * each parent.
 */
package com.weltatix.primitivecraft.client.model;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Gluewort assassin bug mesh: thorax and flat abdomen on one body, a narrow head with the rostrum
 * (beak) and two-part antennae, and the six GluewortAssassinBugGait legs. Z- is forward.
 */
public final class GluewortAssassinBugMesh {
    /**
     * The sheet the callers pass to LayerDefinition.create; every texOffs below keeps its box's
     * unwrapped UVs inside it.
     */
    public static final int TEXTURE_WIDTH = 64;
    /**
     * A box unwraps 2*(width+depth) across and depth+height down from its texOffs; the antenna
     * tips, 0.3x0.3x3.5 starting at v 8, reach v 8+3.5+0.3 = 11.8, and the thorax at (32, 0),
     * 3x2x4, reaches u 46, both well inside 64.
     */
    public static final int TEXTURE_HEIGHT = 64;

    /** GluewortAssassinBugModel draws this at half scale; InsectLegs poses the legs. */
    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Body pivot at the GluewortAssassinBugGait rest (y 20).
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create()
                        // thorax
                        .texOffs(32, 0).addBox(-1.5F, -1.0F, -2.5F, 3.0F, 2.0F, 4.0F)
                        // flat abdomen
                        .texOffs(4, 0).addBox(-2.0F, -1.2F, 1.5F, 4.0F, 1.8F, 5.0F),
                PartPose.offsetAndRotation(0.0F, 20.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        // The head pivot sits on the thorax's front face (z -2.5) and 0.3 above the body pivot,
        // and its box runs 2.5 further forward from there; the 0.1 xRot is a small tilt that the
        // beak and antennae inherit.
        PartDefinition head = body.addOrReplaceChild("head",
                CubeListBuilder.create().texOffs(0, 8).addBox(-0.8F, -0.8F, -2.5F, 1.6F, 1.6F, 2.5F),
                PartPose.offsetAndRotation(0.0F, -0.3F, -2.5F, 0.1F, 0.0F, 0.0F));
        // Beak: the stabbing rostrum, folded under the head at rest.
        head.addOrReplaceChild("beak",
                CubeListBuilder.create().texOffs(45, 8).addBox(-0.25F, 0.0F, -2.0F, 0.5F, 0.5F, 2.0F),
                PartPose.offsetAndRotation(0.0F, 0.5F, -2.3F, 0.6F, 0.0F, 0.0F));
        // The antennae are a mirrored pair: x +0.5 and -0.5 with yRot -0.3 and +0.3 splay them
        // apart, while the shared xRot -0.4 sets both at the same angle.
        PartDefinition leftAntenna = head.addOrReplaceChild("left_antenna",
                CubeListBuilder.create().texOffs(31, 8).addBox(-0.15F, -0.15F, -3.0F, 0.3F, 0.3F, 3.0F),
                PartPose.offsetAndRotation(0.5F, -0.6F, -2.0F, -0.4F, -0.3F, 0.0F));
        // The tip's offset z -3 equals the base segment's length (its box runs z -3 to 0), so the
        // tip starts exactly at the far end and bends 0.15 further.
        leftAntenna.addOrReplaceChild("left_antenna_tip",
                CubeListBuilder.create().texOffs(15, 8).addBox(-0.15F, -0.15F, -3.5F, 0.3F, 0.3F, 3.5F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -3.0F, 0.15F, 0.0F, 0.0F));
        PartDefinition rightAntenna = head.addOrReplaceChild("right_antenna",
                CubeListBuilder.create().texOffs(38, 8).addBox(-0.15F, -0.15F, -3.0F, 0.3F, 0.3F, 3.0F),
                PartPose.offsetAndRotation(-0.5F, -0.6F, -2.0F, -0.4F, 0.3F, 0.0F));
        rightAntenna.addOrReplaceChild("right_antenna_tip",
                CubeListBuilder.create().texOffs(23, 8).addBox(-0.15F, -0.15F, -3.5F, 0.3F, 0.3F, 3.5F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -3.0F, 0.15F, 0.0F, 0.0F));
        // Each upper leg box spans y -0.3 to length-0.3, and its lower segment is offset to that
        // far end: 4.3 gives 4.0 here, 4.8 gives 4.5 and 5.8 gives 5.5 for the other pairs, so the
        // knee always sits at the upper box's tip.
        PartDefinition leftFrontUpper = body.addOrReplaceChild("left_front_upper",
                CubeListBuilder.create().texOffs(9, 8).addBox(-0.3F, -0.3F, -0.3F, 0.6F, 4.3F, 0.6F),
                PartPose.offsetAndRotation(1.4F, 0.5F, -2.2F, -0.4065F, -0.4195F, -1.7873F));
        leftFrontUpper.addOrReplaceChild("left_front_lower",
                CubeListBuilder.create().texOffs(52, 0).addBox(-0.2F, -0.2F, -0.2F, 0.4F, 5.2F, 0.4F),
                PartPose.offsetAndRotation(0.0F, 4.0F, 0.0F, 0.0F, 0.0F, 1.7152F));
        // Pivots step outward and back along the body (x 1.4, 2.0, 2.2 at z -2.2, 0, 1.4), and
        // segment lengths grow front to hind.
        PartDefinition leftMiddleUpper = body.addOrReplaceChild("left_middle_upper",
                CubeListBuilder.create().texOffs(46, 0).addBox(-0.3F, -0.3F, -0.3F, 0.6F, 4.8F, 0.6F),
                PartPose.offsetAndRotation(2.0F, 0.5F, 0.0F, -0.0013F, 0.0388F, -2.0679F));
        leftMiddleUpper.addOrReplaceChild("left_middle_lower",
                CubeListBuilder.create().texOffs(28, 0).addBox(-0.2F, -0.2F, -0.2F, 0.4F, 5.7F, 0.4F),
                PartPose.offsetAndRotation(0.0F, 4.5F, 0.0F, 0.0F, 0.0F, 1.8765F));
        // The hind legs are the longest, 5.8 plus 6.7, so these boxes set how far the rest pose
        // reaches.
        PartDefinition leftHindUpper = body.addOrReplaceChild("left_hind_upper",
                CubeListBuilder.create().texOffs(22, 0).addBox(-0.3F, -0.3F, -0.3F, 0.6F, 5.8F, 0.6F),
                PartPose.offsetAndRotation(2.2F, 0.5F, 1.4F, 0.4139F, 0.5111F, -1.9416F));
        leftHindUpper.addOrReplaceChild("left_hind_lower",
                CubeListBuilder.create().texOffs(0, 0).addBox(-0.2F, -0.2F, -0.2F, 0.4F, 6.7F, 0.4F),
                PartPose.offsetAndRotation(0.0F, 5.5F, 0.0F, 0.0F, 0.0F, 1.9003F));
        // The right legs mirror the pivot offsets in x and keep the left lower zRot and upper
        // yRot, but their upper xRot and zRot are not the left values negated, so a change to a
        // left leg cannot be mirrored by flipping signs.
        PartDefinition rightFrontUpper = body.addOrReplaceChild("right_front_upper",
                CubeListBuilder.create().texOffs(12, 8).addBox(-0.3F, -0.3F, -0.3F, 0.6F, 4.3F, 0.6F),
                PartPose.offsetAndRotation(-1.4F, 0.5F, -2.2F, -2.7351F, -0.4195F, -1.3543F));
        rightFrontUpper.addOrReplaceChild("right_front_lower",
                CubeListBuilder.create().texOffs(54, 0).addBox(-0.2F, -0.2F, -0.2F, 0.4F, 5.2F, 0.4F),
                PartPose.offsetAndRotation(0.0F, 4.0F, 0.0F, 0.0F, 0.0F, 1.7152F));
        PartDefinition rightMiddleUpper = body.addOrReplaceChild("right_middle_upper",
                CubeListBuilder.create().texOffs(49, 0).addBox(-0.3F, -0.3F, -0.3F, 0.6F, 4.8F, 0.6F),
                PartPose.offsetAndRotation(-2.0F, 0.5F, 0.0F, -3.1403F, 0.0388F, -1.0736F));
        rightMiddleUpper.addOrReplaceChild("right_middle_lower",
                CubeListBuilder.create().texOffs(30, 0).addBox(-0.2F, -0.2F, -0.2F, 0.4F, 5.7F, 0.4F),
                PartPose.offsetAndRotation(0.0F, 4.5F, 0.0F, 0.0F, 0.0F, 1.8765F));
        PartDefinition rightHindUpper = body.addOrReplaceChild("right_hind_upper",
                CubeListBuilder.create().texOffs(25, 0).addBox(-0.3F, -0.3F, -0.3F, 0.6F, 5.8F, 0.6F),
                PartPose.offsetAndRotation(-2.2F, 0.5F, 1.4F, 2.7277F, 0.5111F, -1.2F));
        rightHindUpper.addOrReplaceChild("right_hind_lower",
                CubeListBuilder.create().texOffs(2, 0).addBox(-0.2F, -0.2F, -0.2F, 0.4F, 6.7F, 0.4F),
                PartPose.offsetAndRotation(0.0F, 5.5F, 0.0F, 0.0F, 0.0F, 1.9003F));

        return mesh;
    }

    /**
     * The private constructor keeps the class to its static factory.
     */
    private GluewortAssassinBugMesh() {}
}
