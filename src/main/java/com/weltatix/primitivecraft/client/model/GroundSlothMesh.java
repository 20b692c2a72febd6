/*
 * Builds the ground sloth's part tree as a new MeshDefinition for a 256 by 256 sheet. Every part
 * hangs from the hips, directly or through a chain. The belly, chest, neck and head run forward
 * along -z, and the three tail segments run back along +z. All four three-segment legs are
 * children of the hips itself, not of the chest. Each offset is in its parent's space, so a pose
 * set on a parent carries its whole chain, and the names given to addOrReplaceChild are what
 * getChild looks up once the tree is baked.
 */
package com.weltatix.primitivecraft.client.model;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Ground sloth mesh. Z- is forward. The hips carry the belly, chest, neck and head chain, the
 * three-part tail and the GroundSlothGait legs; the front feet carry the claws.
 */
public final class GroundSlothMesh {
    /**
     * The sheet the callers pass to LayerDefinition.create; every texOffs below keeps its box's
     * unwrapped UVs inside it.
     */
    public static final int TEXTURE_WIDTH = 256;
    /**
     * The top row of the sheet is packed edge to edge. A box of width w, height h and depth d
     * takes 2(d + w) by d + h texels, so the belly at u 0 takes 74, the hips run 74 to 142, the
     * chest 142 to 206, the left hind upper 206 to 230 and the right hind upper 230 to 254, inside
     * the 256 width.
     */
    public static final int TEXTURE_HEIGHT = 256;

    /**
     * Each call allocates a fresh MeshDefinition and nothing is cached, so callers never share a
     * tree.
     */
    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Hips pivot at the GroundSlothGait rest position; GroundSlothModel folds the body up about
        // this point to rear, so the belly, chest, neck and head chain forward from it.
        PartDefinition hips = root.addOrReplaceChild("hips",
                CubeListBuilder.create()
                        // broad hips and rump
                        .texOffs(74, 0).addBox(-10.0F, -8.0F, -6.0F, 20.0F, 18.0F, 14.0F),
                PartPose.offsetAndRotation(0.0F, -2.0F, 11.0F, 0.0F, 0.0F, 0.0F));
        // The belly pivot is 5 units ahead of the hips pivot and its box reaches 14 further
        // forward, spanning z -19 to -4 in hips space. That overlaps the front of the hips box,
        // which starts at z -6, so no gap opens at the waist.
        PartDefinition belly = hips.addOrReplaceChild("belly",
                CubeListBuilder.create().texOffs(0, 0).addBox(-11.0F, -7.5F, -14.0F, 22.0F, 19.0F, 15.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -5.0F, 0.0F, 0.0F, 0.0F));
        // The chest pivots 1 unit short of the belly's front face (z -14), and its box reaches
        // back to z 1, so the two boxes overlap by 1. In hips space the chest pivot sits at z -18.
        PartDefinition chest = belly.addOrReplaceChild("chest",
                CubeListBuilder.create().texOffs(142, 0).addBox(-9.5F, -7.0F, -12.0F, 19.0F, 16.0F, 13.0F),
                PartPose.offsetAndRotation(0.0F, -0.5F, -13.0F, 0.0F, 0.0F, 0.0F));
        // The neck pivots 1 unit inside the chest's front face (z -12) and is pitched 0.25 at
        // rest.
        PartDefinition neck = chest.addOrReplaceChild("neck",
                CubeListBuilder.create().texOffs(48, 34).addBox(-4.5F, -4.5F, -7.0F, 9.0F, 9.0F, 8.0F),
                PartPose.offsetAndRotation(0.0F, -2.0F, -11.0F, 0.25F, 0.0F, 0.0F));
        // The head's -0.25 pitch cancels the neck's +0.25 about the same axis, so at rest the
        // skull lies level with the chest while only the neck tilts. Changing one of the two
        // angles alone tips the head.
        PartDefinition head = neck.addOrReplaceChild("head",
                CubeListBuilder.create()
                        // skull
                        .texOffs(122, 34).addBox(-4.5F, -4.5F, -7.0F, 9.0F, 8.0F, 8.0F)
                        // blunt muzzle
                        .texOffs(152, 52).addBox(-3.5F, -2.0F, -11.0F, 7.0F, 5.0F, 4.0F),
                PartPose.offsetAndRotation(0.0F, 0.5F, -6.5F, -0.25F, 0.0F, 0.0F));
        // The jaw's top face, at y 3 in head space, meets the underside of the muzzle (which spans
        // y -2 to 3). Its box runs z -10.5 to -4.5, under the muzzle's z -11 to -7.
        PartDefinition jaw = head.addOrReplaceChild("jaw",
                CubeListBuilder.create().texOffs(174, 52).addBox(-3.0F, 0.0F, -5.5F, 6.0F, 2.0F, 6.0F),
                PartPose.offsetAndRotation(0.0F, 3.0F, -5.0F, 0.0F, 0.0F, 0.0F));
        // Tongue: long and prehensile; the model slides it out to strip browse.
        jaw.addOrReplaceChild("tongue",
                CubeListBuilder.create().texOffs(234, 52).addBox(-1.0F, 0.0F, -4.0F, 2.0F, 0.5F, 4.0F),
                PartPose.offsetAndRotation(0.0F, -0.5F, -4.0F, 0.0F, 0.0F, 0.0F));
        // The ears mirror each other: left at x 4 with its box from -0.5 to 1.5, right at x -4
        // with its box from -1.5 to 0.5, and roll signs opposite. Edit the pair together.
        head.addOrReplaceChild("left_ear",
                CubeListBuilder.create().texOffs(246, 52).addBox(-0.5F, -1.5F, -0.5F, 2.0F, 2.0F, 1.0F),
                PartPose.offsetAndRotation(4.0F, -4.0F, -2.0F, 0.0F, 0.0F, 0.3F));
        head.addOrReplaceChild("right_ear",
                CubeListBuilder.create().texOffs(0, 66).addBox(-1.5F, -1.5F, -0.5F, 2.0F, 2.0F, 1.0F),
                PartPose.offsetAndRotation(-4.0F, -4.0F, -2.0F, 0.0F, 0.0F, -0.3F));
        // Tail pitches add along the chain, 0.5 + 0.3 + 0.2 = 1.0 radian at the tip relative to
        // the hips, so each segment bends further than the one before.
        PartDefinition tail = hips.addOrReplaceChild("tail",
                CubeListBuilder.create().texOffs(156, 34).addBox(-3.5F, -3.0F, 0.0F, 7.0F, 6.0F, 10.0F),
                PartPose.offsetAndRotation(0.0F, -4.0F, 7.5F, 0.5F, 0.0F, 0.0F));
        // Each tail pivot sits 0.5 short of its parent box's end: a 10-long box with its child at
        // 9.5, then a 9-long box with its child at 8.5. Bent segments therefore still overlap at
        // the joint.
        PartDefinition tailMid = tail.addOrReplaceChild("tail_mid",
                CubeListBuilder.create().texOffs(0, 52).addBox(-2.5F, -2.5F, 0.0F, 5.0F, 5.0F, 9.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 9.5F, 0.3F, 0.0F, 0.0F));
        tailMid.addOrReplaceChild("tail_tip",
                CubeListBuilder.create().texOffs(28, 52).addBox(-1.5F, -1.5F, 0.0F, 3.0F, 3.0F, 7.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 8.5F, 0.2F, 0.0F, 0.0F));
        // Each hind joint sits at its box's far end: the upper box spans y -1 to 13 with the lower
        // pivot at 13, and the lower box spans -0.5 to 11 with the foot at 11. The pitches -0.4809
        // + 1.0592 - 0.5784 sum to about zero, so the foot stays level at rest while thigh and
        // shank zigzag. Keep the sum near zero when tuning one joint.
        PartDefinition leftHindUpper = hips.addOrReplaceChild("left_hind_upper",
                CubeListBuilder.create().texOffs(206, 0).addBox(-3.0F, -1.0F, -3.0F, 6.0F, 14.0F, 6.0F),
                PartPose.offsetAndRotation(9.0F, 1.0F, 0.0F, -0.4809F, 0.0F, 0.0F));
        PartDefinition leftHindLower = leftHindUpper.addOrReplaceChild("left_hind_lower",
                CubeListBuilder.create().texOffs(82, 34).addBox(-2.5F, -0.5F, -2.5F, 5.0F, 11.5F, 5.0F),
                PartPose.offsetAndRotation(0.0F, 13.0F, 0.0F, 1.0592F, 0.0F, 0.0F));
        leftHindLower.addOrReplaceChild("left_hind_foot",
                CubeListBuilder.create().texOffs(48, 52).addBox(-3.0F, 0.0F, -4.2F, 6.0F, 2.0F, 7.0F),
                PartPose.offsetAndRotation(0.0F, 11.0F, 0.0F, -0.5784F, 0.0F, 0.0F));
        // The front legs hang from the hips, 24 units forward, which is z -13 in root space
        // against z -7 for the chest pivot, so posing the belly or chest does not move them. Their
        // pitches 0.2054 - 0.4438 + 0.2384 sum to zero, the reverse zigzag of the hind legs.
        // Joints again sit at the box ends, at 11 and 9.5.
        PartDefinition leftFrontUpper = hips.addOrReplaceChild("left_front_upper",
                CubeListBuilder.create().texOffs(0, 34).addBox(-3.0F, -1.0F, -3.0F, 6.0F, 12.0F, 6.0F),
                PartPose.offsetAndRotation(9.5F, 2.0F, -24.0F, 0.2054F, 0.0F, 0.0F));
        PartDefinition leftFrontLower = leftFrontUpper.addOrReplaceChild("left_front_lower",
                CubeListBuilder.create().texOffs(190, 34).addBox(-2.5F, -0.5F, -2.5F, 5.0F, 10.0F, 5.0F),
                PartPose.offsetAndRotation(0.0F, 11.0F, 0.0F, -0.4438F, 0.0F, 0.0F));
        // The claws below hinge at y 1, z -4, just inside the front edge of this foot box (z -4.2
        // to 2.8). They are tilted 0.5 relative to the foot.
        PartDefinition leftFrontFoot = leftFrontLower.addOrReplaceChild("left_front_foot",
                CubeListBuilder.create().texOffs(74, 52).addBox(-3.0F, 0.0F, -4.2F, 6.0F, 2.0F, 7.0F),
                PartPose.offsetAndRotation(0.0F, 9.5F, 0.0F, 0.2384F, 0.0F, 0.0F));
        // Three hooked claws along the front of the forefoot; the model swings them out.
        leftFrontFoot.addOrReplaceChild("left_front_claws",
                CubeListBuilder.create().texOffs(198, 52).addBox(-3.0F, 0.0F, -2.0F, 6.0F, 1.5F, 3.0F),
                PartPose.offsetAndRotation(0.0F, 1.0F, -4.0F, 0.5F, 0.0F, 0.0F));
        // The right legs repeat the left with x negated and identical boxes and angles, since the
        // legs rotate only about x. Only their texOffs differ.
        PartDefinition rightHindUpper = hips.addOrReplaceChild("right_hind_upper",
                CubeListBuilder.create().texOffs(230, 0).addBox(-3.0F, -1.0F, -3.0F, 6.0F, 14.0F, 6.0F),
                PartPose.offsetAndRotation(-9.0F, 1.0F, 0.0F, -0.4809F, 0.0F, 0.0F));
        PartDefinition rightHindLower = rightHindUpper.addOrReplaceChild("right_hind_lower",
                CubeListBuilder.create().texOffs(102, 34).addBox(-2.5F, -0.5F, -2.5F, 5.0F, 11.5F, 5.0F),
                PartPose.offsetAndRotation(0.0F, 13.0F, 0.0F, 1.0592F, 0.0F, 0.0F));
        rightHindLower.addOrReplaceChild("right_hind_foot",
                CubeListBuilder.create().texOffs(100, 52).addBox(-3.0F, 0.0F, -4.2F, 6.0F, 2.0F, 7.0F),
                PartPose.offsetAndRotation(0.0F, 11.0F, 0.0F, -0.5784F, 0.0F, 0.0F));
        PartDefinition rightFrontUpper = hips.addOrReplaceChild("right_front_upper",
                CubeListBuilder.create().texOffs(24, 34).addBox(-3.0F, -1.0F, -3.0F, 6.0F, 12.0F, 6.0F),
                PartPose.offsetAndRotation(-9.5F, 2.0F, -24.0F, 0.2054F, 0.0F, 0.0F));
        PartDefinition rightFrontLower = rightFrontUpper.addOrReplaceChild("right_front_lower",
                CubeListBuilder.create().texOffs(210, 34).addBox(-2.5F, -0.5F, -2.5F, 5.0F, 10.0F, 5.0F),
                PartPose.offsetAndRotation(0.0F, 11.0F, 0.0F, -0.4438F, 0.0F, 0.0F));
        PartDefinition rightFrontFoot = rightFrontLower.addOrReplaceChild("right_front_foot",
                CubeListBuilder.create().texOffs(126, 52).addBox(-3.0F, 0.0F, -4.2F, 6.0F, 2.0F, 7.0F),
                PartPose.offsetAndRotation(0.0F, 9.5F, 0.0F, 0.2384F, 0.0F, 0.0F));
        // Three hooked claws along the front of the forefoot; the model swings them out.
        rightFrontFoot.addOrReplaceChild("right_front_claws",
                CubeListBuilder.create().texOffs(216, 52).addBox(-3.0F, 0.0F, -2.0F, 6.0F, 1.5F, 3.0F),
                PartPose.offsetAndRotation(0.0F, 1.0F, -4.0F, 0.5F, 0.0F, 0.0F));

        return mesh;
    }

    /**
     * The constructor is private, so the class is never instantiated and holds only static
     * members.
     */
    private GroundSlothMesh() {}
}
