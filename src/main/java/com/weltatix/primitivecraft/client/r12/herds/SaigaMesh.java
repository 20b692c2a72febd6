/*
 * Builds the saiga's part tree in one pass. create() starts a fresh mesh and hangs the body from
 * its root, then chains every other bone off a PartDefinition returned earlier. A child's offset
 * is therefore measured from its parent's pivot, and each part moves with every part above it.
 * create() keeps no state and returns a new MeshDefinition on every call. Names must stay distinct
 * within a parent, since addOrReplaceChild would swap out an earlier child of the same name.
 */
package com.weltatix.primitivecraft.client.r12.herds;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Visual-only mesh for the saiga: the SaigaPose.TREE bones, with the bulbous nose on the head and
 * lyre horns with tips.
 */
public final class SaigaMesh {
    /**
     * The sheet the callers pass to LayerDefinition.create; every texOffs below keeps its box's
     * unwrapped UVs inside it.
     */
    public static final int TEXTURE_WIDTH = 64;
    public static final int TEXTURE_HEIGHT = 64;

    /**
     * HerdsQuadrupedModel looks up every bone of SaigaPose.TREE and the legs of SaigaGait.SPEC, so
     * the names below must match both.
     */
    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Body pivot at the SaigaGait rest y 13; the legs hang from y 3 below it.
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create()
                        // chest
                        .texOffs(28, 0).addBox(-2.5F, -2.5F, -8.0F, 5.0F, 5.0F, 7.0F)
                        // barrel and rump
                        .texOffs(0, 0).addBox(-2.5F, -2.5F, -1.0F, 5.0F, 5.0F, 9.0F),
                PartPose.offsetAndRotation(0.0F, 13.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        // The neck pivots just inside the chest's front face (z -8). Its 0.6 rad pitch tilts the
        // whole neck, head, ears and horns chain together.
        PartDefinition neck = body.addOrReplaceChild("neck",
                CubeListBuilder.create().texOffs(0, 14).addBox(-1.5F, -5.0F, -2.0F, 3.0F, 5.5F, 3.5F),
                PartPose.offsetAndRotation(0.0F, -1.0F, -7.5F, 0.6F, 0.0F, 0.0F));
        // Offset -4.8 puts the head pivot just under the top of the neck box, which reaches y -5.
        // The nose box spans z -5.5 to -3, so it sits directly in front of the head box, which
        // starts at z -3.
        PartDefinition head = neck.addOrReplaceChild("head",
                CubeListBuilder.create()
                        // head
                        .texOffs(13, 14).addBox(-1.5F, -1.5F, -3.0F, 3.0F, 3.0F, 3.5F)
                        // the bulbous trunk-like nose
                        .texOffs(50, 14).addBox(-1.3F, -1.0F, -5.5F, 2.6F, 2.8F, 2.5F),
                PartPose.offsetAndRotation(0.0F, -4.8F, -0.5F, 0.2F, 0.0F, 0.0F));
        // The ears mirror each other: the left box extends toward +x from x 1.2 and the right
        // toward -x from x -1.2, with the y and z rotations sign-flipped.
        head.addOrReplaceChild("left_ear",
                CubeListBuilder.create().texOffs(0, 28).addBox(0.0F, -0.5F, -0.5F, 1.5F, 1.0F, 1.0F),
                PartPose.offsetAndRotation(1.2F, -1.2F, 0.0F, 0.0F, 0.3F, 0.3F));
        head.addOrReplaceChild("right_ear",
                CubeListBuilder.create().texOffs(5, 28).addBox(-1.5F, -0.5F, -0.5F, 1.5F, 1.0F, 1.0F),
                PartPose.offsetAndRotation(-1.2F, -1.2F, 0.0F, 0.0F, -0.3F, -0.3F));
        // Amber lyre horns: a straight base and a tip bending forward.
        PartDefinition leftHorn = head.addOrReplaceChild("left_horn",
                CubeListBuilder.create().texOffs(16, 23).addBox(-0.4F, -3.0F, -0.4F, 0.8F, 3.0F, 0.8F),
                PartPose.offsetAndRotation(0.7F, -1.5F, -1.0F, -0.4F, 0.0F, 0.1F));
        // The tip pivot at y -3 is the top of its base box (y -3 to 0), so the tip continues the
        // horn. Its roll of -0.15 against the base's 0.1 turns it back the other way, and its
        // pitch of -0.3 adds to the base's -0.4.
        leftHorn.addOrReplaceChild("left_horn_tip",
                CubeListBuilder.create().texOffs(56, 23).addBox(-0.3F, -2.0F, -0.3F, 0.6F, 2.0F, 0.6F),
                PartPose.offsetAndRotation(0.0F, -3.0F, 0.0F, -0.3F, 0.0F, -0.15F));
        PartDefinition rightHorn = head.addOrReplaceChild("right_horn",
                CubeListBuilder.create().texOffs(20, 23).addBox(-0.4F, -3.0F, -0.4F, 0.8F, 3.0F, 0.8F),
                PartPose.offsetAndRotation(-0.7F, -1.5F, -1.0F, -0.4F, 0.0F, -0.1F));
        rightHorn.addOrReplaceChild("right_horn_tip",
                CubeListBuilder.create().texOffs(59, 23).addBox(-0.3F, -2.0F, -0.3F, 0.6F, 2.0F, 0.6F),
                PartPose.offsetAndRotation(0.0F, -3.0F, 0.0F, -0.3F, 0.0F, 0.15F));
        // z 7.5 is half a unit inside the rump end of the barrel box at z 8.
        body.addOrReplaceChild("tail",
                CubeListBuilder.create().texOffs(52, 23).addBox(-0.5F, 0.0F, -0.5F, 1.0F, 2.0F, 1.0F),
                PartPose.offsetAndRotation(0.0F, -2.0F, 7.5F, 0.5F, 0.0F, 0.0F));
        // Leg roots sit at body y 3, half a unit below the belly at y 2.5, and 2 units out to each
        // side. The three pitches of each leg cancel: 0.4851 - 1.0472 + 0.5621 = 0, so at rest the
        // foot lies level.
        PartDefinition leftHindUpper = body.addOrReplaceChild("left_hind_upper",
                CubeListBuilder.create().texOffs(26, 14).addBox(-0.7F, -1.0F, -0.7F, 1.4F, 5.0F, 1.4F),
                PartPose.offsetAndRotation(2.0F, 3.0F, 7.0F, 0.4851F, 0.0F, 0.0F));
        // The knee pivots at y 4 on the upper bone. -1.0472 rad is -60 degrees.
        PartDefinition leftHindLower = leftHindUpper.addOrReplaceChild("left_hind_lower",
                CubeListBuilder.create().texOffs(0, 23).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 4.0F, 1.0F),
                PartPose.offsetAndRotation(0.0F, 4.0F, 0.0F, -1.0472F, 0.0F, 0.0F));
        // The foot pivots at y 3.5, the end of the lower box (y -0.5 to 3.5). At rest, 16 + 4·cos
        // 0.4851 (≈3.54) + 3.5·cos 0.5621 (≈2.96) puts the foot top near y 22.5 and its sole near
        // 23.5.
        leftHindLower.addOrReplaceChild("left_hind_foot",
                CubeListBuilder.create().texOffs(24, 23).addBox(-0.7F, 0.0F, -1.2F, 1.4F, 1.0F, 2.0F),
                PartPose.offsetAndRotation(0.0F, 3.5F, 0.0F, 0.5621F, 0.0F, 0.0F));
        // The front legs take the hind pitches with every sign flipped, so the joints bend the
        // opposite way and still sum to zero.
        PartDefinition leftFrontUpper = body.addOrReplaceChild("left_front_upper",
                CubeListBuilder.create().texOffs(32, 14).addBox(-0.7F, -1.0F, -0.7F, 1.4F, 5.0F, 1.4F),
                PartPose.offsetAndRotation(2.0F, 3.0F, -6.5F, -0.4851F, 0.0F, 0.0F));
        PartDefinition leftFrontLower = leftFrontUpper.addOrReplaceChild("left_front_lower",
                CubeListBuilder.create().texOffs(4, 23).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 4.0F, 1.0F),
                PartPose.offsetAndRotation(0.0F, 4.0F, 0.0F, 1.0472F, 0.0F, 0.0F));
        leftFrontLower.addOrReplaceChild("left_front_foot",
                CubeListBuilder.create().texOffs(31, 23).addBox(-0.7F, 0.0F, -1.2F, 1.4F, 1.0F, 2.0F),
                PartPose.offsetAndRotation(0.0F, 3.5F, 0.0F, -0.5621F, 0.0F, 0.0F));
        // The right legs repeat the left at x -2 with identical rotations; only the texOffs
        // differ.
        PartDefinition rightHindUpper = body.addOrReplaceChild("right_hind_upper",
                CubeListBuilder.create().texOffs(38, 14).addBox(-0.7F, -1.0F, -0.7F, 1.4F, 5.0F, 1.4F),
                PartPose.offsetAndRotation(-2.0F, 3.0F, 7.0F, 0.4851F, 0.0F, 0.0F));
        PartDefinition rightHindLower = rightHindUpper.addOrReplaceChild("right_hind_lower",
                CubeListBuilder.create().texOffs(8, 23).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 4.0F, 1.0F),
                PartPose.offsetAndRotation(0.0F, 4.0F, 0.0F, -1.0472F, 0.0F, 0.0F));
        rightHindLower.addOrReplaceChild("right_hind_foot",
                CubeListBuilder.create().texOffs(38, 23).addBox(-0.7F, 0.0F, -1.2F, 1.4F, 1.0F, 2.0F),
                PartPose.offsetAndRotation(0.0F, 3.5F, 0.0F, 0.5621F, 0.0F, 0.0F));
        PartDefinition rightFrontUpper = body.addOrReplaceChild("right_front_upper",
                CubeListBuilder.create().texOffs(44, 14).addBox(-0.7F, -1.0F, -0.7F, 1.4F, 5.0F, 1.4F),
                PartPose.offsetAndRotation(-2.0F, 3.0F, -6.5F, -0.4851F, 0.0F, 0.0F));
        PartDefinition rightFrontLower = rightFrontUpper.addOrReplaceChild("right_front_lower",
                CubeListBuilder.create().texOffs(12, 23).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 4.0F, 1.0F),
                PartPose.offsetAndRotation(0.0F, 4.0F, 0.0F, 1.0472F, 0.0F, 0.0F));
        rightFrontLower.addOrReplaceChild("right_front_foot",
                CubeListBuilder.create().texOffs(45, 23).addBox(-0.7F, 0.0F, -1.2F, 1.4F, 1.0F, 2.0F),
                PartPose.offsetAndRotation(0.0F, 3.5F, 0.0F, -0.5621F, 0.0F, 0.0F));

        return mesh;
    }

    /**
     * Holds only the static builder and is never instantiated.
     */
    private SaigaMesh() {}
}
