/*
 * Builds a fresh Mazothairos part tree on each call to create, with no shared state. The thorax
 * box is the root part, and it carries a forward chain of prothorax and head, a rear chain of
 * three abdomen segments, four flat wings and six two-part legs. Each child's offset is measured
 * from its parent's pivot, so moving a segment carries everything after it. Left and right members
 * are built as mirrored pairs that differ in x sign, rotation sign and texOffs. The boxes tile a
 * 64 by 64 sheet.
 */
package com.weltatix.primitivecraft.client.model;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Mazothairos mesh: a giant palaeodictyopteran. The thorax carries the prothorax and head (beak,
 * antennae), the three-part abdomen with cerci, two pairs of wings and three pairs of two-part
 * legs. Z- is forward.
 */
public final class MazothairosMesh {
    /**
     * The sheet the callers pass to LayerDefinition.create; every texOffs below keeps its box's
     * unwrapped UVs inside it.
     */
    public static final int TEXTURE_WIDTH = 64;
    /**
     * Flat boxes still take a UV patch: the 11 by 0 by 4.5 forewing unwraps to 2(11+4.5) = 31 by
     * 4.5. That is why the right forewing starts at u 31 and the hindwing row starts at v 13.
     */
    public static final int TEXTURE_HEIGHT = 64;

    /**
     * The method creates parents before their children, because each addOrReplaceChild call needs
     * the PartDefinition its parent call returned.
     */
    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Thorax pivot at y 17; the wings spread along x and the abdomen chains back along +z.
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create()
                        // thorax
                        .texOffs(0, 0).addBox(-1.5F, -1.5F, -2.5F, 3.0F, 3.0F, 5.0F),
                PartPose.offsetAndRotation(0.0F, 17.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        // The prothorax pivot sits on the thorax's front face at z -2.5, 0.3 up. Its 1.5-deep box
        // runs forward from there.
        PartDefinition prothorax = body.addOrReplaceChild("prothorax",
                CubeListBuilder.create().texOffs(10, 18).addBox(-1.3F, -1.2F, -1.5F, 2.6F, 2.4F, 1.5F),
                PartPose.offsetAndRotation(0.0F, -0.3F, -2.5F, 0.0F, 0.0F, 0.0F));
        // The head pivot is at the prothorax front face, z -1.5, and its 1.8-deep box runs further
        // forward.
        PartDefinition head = prothorax.addOrReplaceChild("head",
                CubeListBuilder.create().texOffs(19, 18).addBox(-1.1F, -1.1F, -1.8F, 2.2F, 2.2F, 1.8F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -1.5F, 0.0F, 0.0F, 0.0F));
        // Beak: the long piercing mouthparts, hanging down and forward.
        head.addOrReplaceChild("beak",
                CubeListBuilder.create().texOffs(41, 18).addBox(-0.3F, 0.0F, -0.3F, 0.6F, 3.0F, 0.6F),
                PartPose.offsetAndRotation(0.0F, 0.8F, -1.6F, 0.5F, 0.0F, 0.0F));
        // The antennae start near the head's top-front corner and run 2.5 forward along -z. A -0.4
        // pitch and a yaw of -0.3 on the left and +0.3 on the right splay the pair symmetrically.
        head.addOrReplaceChild("left_antenna",
                CubeListBuilder.create().texOffs(44, 18).addBox(-0.1F, -0.1F, -2.5F, 0.2F, 0.2F, 2.5F),
                PartPose.offsetAndRotation(0.5F, -0.9F, -1.6F, -0.4F, -0.3F, 0.0F));
        head.addOrReplaceChild("right_antenna",
                CubeListBuilder.create().texOffs(50, 18).addBox(-0.1F, -0.1F, -2.5F, 0.2F, 0.2F, 2.5F),
                PartPose.offsetAndRotation(-0.5F, -0.9F, -1.6F, -0.4F, 0.3F, 0.0F));
        // The abdomen chain starts at the thorax's back face, z 2.5. Each segment box begins at
        // its pivot and runs along +z, and each child pivot sits at the parent's length of 3.5, so
        // the segments join end to end. Their widths narrow from 2.6 to 2.2 to 1.6, and the tip
        // ends at z 2.5 + 3.5 + 3.5 + 3.0 = 12.5.
        PartDefinition abdomen1 = body.addOrReplaceChild("abdomen1",
                CubeListBuilder.create().texOffs(16, 0).addBox(-1.3F, -1.2F, 0.0F, 2.6F, 2.4F, 3.5F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 2.5F, 0.0F, 0.0F, 0.0F));
        PartDefinition abdomen2 = abdomen1.addOrReplaceChild("abdomen2",
                CubeListBuilder.create().texOffs(29, 0).addBox(-1.1F, -1.0F, 0.0F, 2.2F, 2.0F, 3.5F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 3.5F, 0.0F, 0.0F, 0.0F));
        PartDefinition abdomen3 = abdomen2.addOrReplaceChild("abdomen3",
                CubeListBuilder.create().texOffs(0, 18).addBox(-0.8F, -0.8F, 0.0F, 1.6F, 1.6F, 3.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 3.5F, 0.0F, 0.0F, 0.0F));
        // The cerci pivot 0.1 short of abdomen3's far end at z 3. They run 3 further back, yawed
        // ±0.3 to spread apart.
        abdomen3.addOrReplaceChild("left_cercus",
                CubeListBuilder.create().texOffs(27, 18).addBox(-0.1F, -0.1F, 0.0F, 0.2F, 0.2F, 3.0F),
                PartPose.offsetAndRotation(0.4F, 0.0F, 2.9F, 0.0F, 0.3F, 0.0F));
        abdomen3.addOrReplaceChild("right_cercus",
                CubeListBuilder.create().texOffs(34, 18).addBox(-0.1F, -0.1F, 0.0F, 0.2F, 0.2F, 3.0F),
                PartPose.offsetAndRotation(-0.4F, 0.0F, 2.9F, 0.0F, -0.3F, 0.0F));
        // Two pairs of broad spotted wings, spread flat along x.
        body.addOrReplaceChild("left_forewing",
                CubeListBuilder.create().texOffs(0, 8).addBox(0.0F, 0.0F, -0.5F, 11.0F, 0.0F, 4.5F),
                PartPose.offsetAndRotation(1.5F, -1.5F, -2.0F, 0.0F, 0.0F, 0.0F));
        // Each wing box spans from its pivot outward, so the hinge sits at the thorax side x ±1.5
        // and a turn about z swings the whole wing around its root. The left wing reaches to x
        // 12.5, and the right mirrors it with a negative-x box.
        body.addOrReplaceChild("right_forewing",
                CubeListBuilder.create().texOffs(31, 8).addBox(-11.0F, 0.0F, -0.5F, 11.0F, 0.0F, 4.5F),
                PartPose.offsetAndRotation(-1.5F, -1.5F, -2.0F, 0.0F, 0.0F, 0.0F));
        // The hindwings pivot at y -1.4, 0.1 below the forewings' -1.5. Where the two planes
        // overlap in z (about 0 to 2), they are offset rather than coplanar. They reach 10 out, to
        // x 11.5.
        body.addOrReplaceChild("left_hindwing",
                CubeListBuilder.create().texOffs(0, 13).addBox(0.0F, 0.0F, -0.5F, 10.0F, 0.0F, 5.0F),
                PartPose.offsetAndRotation(1.5F, -1.4F, 0.5F, 0.0F, 0.0F, 0.0F));
        body.addOrReplaceChild("right_hindwing",
                CubeListBuilder.create().texOffs(30, 13).addBox(-10.0F, 0.0F, -0.5F, 10.0F, 0.0F, 5.0F),
                PartPose.offsetAndRotation(-1.5F, -1.4F, 0.5F, 0.0F, 0.0F, 0.0F));
        // Each leg's upper segment pivots just inside the thorax underside (y 1.2 against 1.5) at
        // x ±1.3. The three pairs stand at z -1.8, -0.3 and 1.2, 1.5 apart.
        PartDefinition leftLeg0 = body.addOrReplaceChild("left_leg0",
                CubeListBuilder.create().texOffs(56, 18).addBox(-0.2F, 0.0F, -0.2F, 0.4F, 2.5F, 0.4F),
                PartPose.offsetAndRotation(1.3F, 1.2F, -1.8F, 0.0F, 0.0F, -0.9F));
        // The tip pivots at 2.4, 0.1 short of the upper box's 2.5 length, so the segments overlap.
        // Its roll of 1.3 against the upper's -0.9 leaves a net 0.4, bending the leg back under at
        // the joint. The right side flips every roll sign.
        leftLeg0.addOrReplaceChild("left_leg0_tip",
                CubeListBuilder.create().texOffs(58, 18).addBox(-0.15F, 0.0F, -0.15F, 0.3F, 2.5F, 0.3F),
                PartPose.offsetAndRotation(0.0F, 2.4F, 0.0F, 0.0F, 0.0F, 1.3F));
        PartDefinition rightLeg0 = body.addOrReplaceChild("right_leg0",
                CubeListBuilder.create().texOffs(60, 18).addBox(-0.2F, 0.0F, -0.2F, 0.4F, 2.5F, 0.4F),
                PartPose.offsetAndRotation(-1.3F, 1.2F, -1.8F, 0.0F, 0.0F, 0.9F));
        rightLeg0.addOrReplaceChild("right_leg0_tip",
                CubeListBuilder.create().texOffs(62, 18).addBox(-0.15F, 0.0F, -0.15F, 0.3F, 2.5F, 0.3F),
                PartPose.offsetAndRotation(0.0F, 2.4F, 0.0F, 0.0F, 0.0F, -1.3F));
        PartDefinition leftLeg1 = body.addOrReplaceChild("left_leg1",
                CubeListBuilder.create().texOffs(0, 23).addBox(-0.2F, 0.0F, -0.2F, 0.4F, 2.5F, 0.4F),
                PartPose.offsetAndRotation(1.3F, 1.2F, -0.3F, 0.0F, 0.0F, -0.9F));
        leftLeg1.addOrReplaceChild("left_leg1_tip",
                CubeListBuilder.create().texOffs(2, 23).addBox(-0.15F, 0.0F, -0.15F, 0.3F, 2.5F, 0.3F),
                PartPose.offsetAndRotation(0.0F, 2.4F, 0.0F, 0.0F, 0.0F, 1.3F));
        PartDefinition rightLeg1 = body.addOrReplaceChild("right_leg1",
                CubeListBuilder.create().texOffs(4, 23).addBox(-0.2F, 0.0F, -0.2F, 0.4F, 2.5F, 0.4F),
                PartPose.offsetAndRotation(-1.3F, 1.2F, -0.3F, 0.0F, 0.0F, 0.9F));
        rightLeg1.addOrReplaceChild("right_leg1_tip",
                CubeListBuilder.create().texOffs(6, 23).addBox(-0.15F, 0.0F, -0.15F, 0.3F, 2.5F, 0.3F),
                PartPose.offsetAndRotation(0.0F, 2.4F, 0.0F, 0.0F, 0.0F, -1.3F));
        PartDefinition leftLeg2 = body.addOrReplaceChild("left_leg2",
                CubeListBuilder.create().texOffs(8, 23).addBox(-0.2F, 0.0F, -0.2F, 0.4F, 2.5F, 0.4F),
                PartPose.offsetAndRotation(1.3F, 1.2F, 1.2F, 0.0F, 0.0F, -0.9F));
        leftLeg2.addOrReplaceChild("left_leg2_tip",
                CubeListBuilder.create().texOffs(10, 23).addBox(-0.15F, 0.0F, -0.15F, 0.3F, 2.5F, 0.3F),
                PartPose.offsetAndRotation(0.0F, 2.4F, 0.0F, 0.0F, 0.0F, 1.3F));
        PartDefinition rightLeg2 = body.addOrReplaceChild("right_leg2",
                CubeListBuilder.create().texOffs(12, 23).addBox(-0.2F, 0.0F, -0.2F, 0.4F, 2.5F, 0.4F),
                PartPose.offsetAndRotation(-1.3F, 1.2F, 1.2F, 0.0F, 0.0F, 0.9F));
        rightLeg2.addOrReplaceChild("right_leg2_tip",
                CubeListBuilder.create().texOffs(14, 23).addBox(-0.15F, 0.0F, -0.15F, 0.3F, 2.5F, 0.3F),
                PartPose.offsetAndRotation(0.0F, 2.4F, 0.0F, 0.0F, 0.0F, -1.3F));

        // The returned mesh is new on every call and is not retained here.
        return mesh;
    }

    /**
     * The private constructor keeps this static-only class from being instantiated.
     */
    private MazothairosMesh() {}
}
