/*
 * Builds a fresh musk ox part tree on each call to create, using only locals. The body carries the
 * neck, tail and four legs. The neck carries the head, which holds the ears and two-piece horns,
 * and each child's pose is measured from its parent's pivot in the parent's turned frame. Left and
 * right members mirror in x and in the sign of their z rolls. The boxes are packed edge to edge on
 * a 128 by 64 sheet.
 */
package com.weltatix.primitivecraft.client.model;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Musk ox mesh. The part names and pivots are those of MuskOxCoatMesh, which MuskOxModel bakes as
 * the shaggy overlay: body, neck, head (ears, horns with tips), tail and three-part legs.
 */
public final class MuskOxMesh {
    /**
     * The sheet the callers pass to LayerDefinition.create; every texOffs below keeps its box's
     * unwrapped UVs inside it.
     */
    public static final int TEXTURE_WIDTH = 128;
    /**
     * Top-row example: the forequarters' 11 by 11 by 12 box unwraps to 2(11+12) = 46 by 23. That
     * is why the barrel starts at u 46 and the second row starts at v 23. The neck at u 92 adds 26
     * to reach u 118.
     */
    public static final int TEXTURE_HEIGHT = 64;

    /**
     * The method builds parents first, because each child is added through the PartDefinition its
     * parent call returned.
     */
    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Body pivot at y 7 as in MuskOxCoatMesh; the coat skirt hangs over these boxes.
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create()
                        // forequarters
                        .texOffs(0, 0).addBox(-5.5F, -5.5F, -12.0F, 11.0F, 11.0F, 12.0F)
                        // shoulder hump
                        .texOffs(0, 23).addBox(-4.5F, -8.0F, -11.0F, 9.0F, 3.0F, 8.0F)
                        // barrel and rump
                        .texOffs(46, 0).addBox(-5.5F, -5.0F, 0.0F, 11.0F, 10.0F, 12.0F),
                PartPose.offsetAndRotation(0.0F, 7.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        // The neck pivot is 2 up and 2 back from the forequarters' front face at z -12. Its 0.55
        // pitch is only partly offset by the head's -0.15, so the head ends up pitched 0.4 in body
        // space.
        PartDefinition neck = body.addOrReplaceChild("neck",
                CubeListBuilder.create().texOffs(92, 0).addBox(-3.5F, -3.5F, -5.0F, 7.0F, 8.0F, 6.0F),
                PartPose.offsetAndRotation(0.0F, -2.0F, -10.0F, 0.55F, 0.0F, 0.0F));
        // The skull spans z -4 to 1 from the head pivot, and the muzzle runs z -7.5 to -3.5,
        // overlapping the skull by 0.5.
        PartDefinition head = neck.addOrReplaceChild("head",
                CubeListBuilder.create()
                        // skull
                        .texOffs(34, 23).addBox(-3.0F, -4.0F, -4.0F, 6.0F, 6.0F, 5.0F)
                        // muzzle
                        .texOffs(56, 23).addBox(-2.5F, -2.0F, -7.5F, 5.0F, 5.0F, 4.0F),
                PartPose.offsetAndRotation(0.0F, 2.0F, -4.0F, -0.15F, 0.0F, 0.0F));
        // The ear pivots sit at x ±3.5, 0.5 outside the skull's half-width of 3. The left box
        // extends +x and the right box extends -x, so both point away from the head, and their
        // rolls are mirrored at ±0.6.
        head.addOrReplaceChild("left_ear",
                CubeListBuilder.create().texOffs(0, 42).addBox(0.0F, -0.5F, -0.5F, 2.0F, 1.0F, 1.0F),
                PartPose.offsetAndRotation(3.5F, -2.0F, -0.5F, 0.0F, 0.0F, 0.6F));
        head.addOrReplaceChild("right_ear",
                CubeListBuilder.create().texOffs(6, 42).addBox(-2.0F, -0.5F, -0.5F, 2.0F, 1.0F, 1.0F),
                PartPose.offsetAndRotation(-3.5F, -2.0F, -0.5F, 0.0F, 0.0F, -0.6F));
        // Horns drop down the side of the head from the boss, and the tips hook up and out.
        PartDefinition leftHorn = head.addOrReplaceChild("left_horn",
                CubeListBuilder.create()
                        // boss and downward sweep
                        .texOffs(0, 34).addBox(-1.0F, -0.5F, -1.5F, 2.0F, 5.0F, 3.0F),
                PartPose.offsetAndRotation(3.6F, -4.0F, -2.5F, 0.0F, 0.0F, -0.45F));
        // The tip pivots at 4.5, the far end of the horn box (y -0.5 to 4.5). Its z roll of -1.75
        // adds to the horn's -0.45 for -2.2 on the left, and the right side negates both values.
        leftHorn.addOrReplaceChild("left_horn_tip",
                CubeListBuilder.create().texOffs(118, 34).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 3.0F, 1.0F),
                PartPose.offsetAndRotation(0.0F, 4.5F, 0.0F, -0.45F, 0.0F, -1.75F));
        // The horns pivot at x ±3.6, just outside the skull's half-width of 3, near the skull top
        // at y -4.
        PartDefinition rightHorn = head.addOrReplaceChild("right_horn",
                CubeListBuilder.create()
                        // boss and downward sweep
                        .texOffs(10, 34).addBox(-1.0F, -0.5F, -1.5F, 2.0F, 5.0F, 3.0F),
                PartPose.offsetAndRotation(-3.6F, -4.0F, -2.5F, 0.0F, 0.0F, 0.45F));
        rightHorn.addOrReplaceChild("right_horn_tip",
                CubeListBuilder.create().texOffs(122, 34).addBox(-0.5F, -0.5F, -0.5F, 1.0F, 3.0F, 1.0F),
                PartPose.offsetAndRotation(0.0F, 4.5F, 0.0F, -0.45F, 0.0F, 1.75F));
        // The tail pivot is 1 inside the rump's back face at z 12 and 3 above the body pivot. The
        // 3-long box hangs from it, pitched 0.3.
        body.addOrReplaceChild("tail",
                CubeListBuilder.create().texOffs(112, 34).addBox(-1.0F, 0.0F, -0.5F, 2.0F, 3.0F, 1.0F),
                PartPose.offsetAndRotation(0.0F, -3.0F, 11.0F, 0.3F, 0.0F, 0.0F));
        // Each leg chains upper, lower and foot, with each child pivoting at its parent box's far
        // end (5, then 4.5). The hind pitches sum to zero (0.3085 - 0.6527 + 0.3442), so the foot
        // is level. From y 13, adding 5·cos 0.3085 ≈ 4.76 and 4.5·cos 0.3442 ≈ 4.24 puts the foot
        // pivot at about 22.0, with the 1.5-high sole reaching about 23.5.
        PartDefinition leftHindUpper = body.addOrReplaceChild("left_hind_upper",
                CubeListBuilder.create().texOffs(74, 23).addBox(-1.5F, -1.0F, -1.5F, 3.0F, 6.0F, 3.0F),
                PartPose.offsetAndRotation(3.2F, 6.0F, 7.5F, 0.3085F, 0.0F, 0.0F));
        PartDefinition leftHindLower = leftHindUpper.addOrReplaceChild("left_hind_lower",
                CubeListBuilder.create().texOffs(20, 34).addBox(-1.25F, -0.5F, -1.25F, 2.5F, 5.0F, 2.5F),
                PartPose.offsetAndRotation(0.0F, 5.0F, 0.0F, -0.6527F, 0.0F, 0.0F));
        leftHindLower.addOrReplaceChild("left_hind_foot",
                CubeListBuilder.create().texOffs(60, 34).addBox(-1.5F, 0.0F, -2.1F, 3.0F, 1.5F, 3.5F),
                PartPose.offsetAndRotation(0.0F, 4.5F, 0.0F, 0.3442F, 0.0F, 0.0F));
        // The front legs use the exact negatives of the hind pitches, so they bend the opposite
        // way. Because the height depends only on the cosines, they reach the same y 22.0 foot
        // pivot, and changing one set of angles without the other leaves the legs uneven.
        PartDefinition leftFrontUpper = body.addOrReplaceChild("left_front_upper",
                CubeListBuilder.create().texOffs(86, 23).addBox(-1.5F, -1.0F, -1.5F, 3.0F, 6.0F, 3.0F),
                PartPose.offsetAndRotation(3.2F, 6.0F, -7.0F, -0.3085F, 0.0F, 0.0F));
        PartDefinition leftFrontLower = leftFrontUpper.addOrReplaceChild("left_front_lower",
                CubeListBuilder.create().texOffs(30, 34).addBox(-1.25F, -0.5F, -1.25F, 2.5F, 5.0F, 2.5F),
                PartPose.offsetAndRotation(0.0F, 5.0F, 0.0F, 0.6527F, 0.0F, 0.0F));
        leftFrontLower.addOrReplaceChild("left_front_foot",
                CubeListBuilder.create().texOffs(73, 34).addBox(-1.5F, 0.0F, -2.1F, 3.0F, 1.5F, 3.5F),
                PartPose.offsetAndRotation(0.0F, 4.5F, 0.0F, -0.3442F, 0.0F, 0.0F));
        // The right legs repeat the left with x negated; their sizes and rotations match, and only
        // the texOffs differ.
        PartDefinition rightHindUpper = body.addOrReplaceChild("right_hind_upper",
                CubeListBuilder.create().texOffs(98, 23).addBox(-1.5F, -1.0F, -1.5F, 3.0F, 6.0F, 3.0F),
                PartPose.offsetAndRotation(-3.2F, 6.0F, 7.5F, 0.3085F, 0.0F, 0.0F));
        PartDefinition rightHindLower = rightHindUpper.addOrReplaceChild("right_hind_lower",
                CubeListBuilder.create().texOffs(40, 34).addBox(-1.25F, -0.5F, -1.25F, 2.5F, 5.0F, 2.5F),
                PartPose.offsetAndRotation(0.0F, 5.0F, 0.0F, -0.6527F, 0.0F, 0.0F));
        rightHindLower.addOrReplaceChild("right_hind_foot",
                CubeListBuilder.create().texOffs(86, 34).addBox(-1.5F, 0.0F, -2.1F, 3.0F, 1.5F, 3.5F),
                PartPose.offsetAndRotation(0.0F, 4.5F, 0.0F, 0.3442F, 0.0F, 0.0F));
        PartDefinition rightFrontUpper = body.addOrReplaceChild("right_front_upper",
                CubeListBuilder.create().texOffs(110, 23).addBox(-1.5F, -1.0F, -1.5F, 3.0F, 6.0F, 3.0F),
                PartPose.offsetAndRotation(-3.2F, 6.0F, -7.0F, -0.3085F, 0.0F, 0.0F));
        PartDefinition rightFrontLower = rightFrontUpper.addOrReplaceChild("right_front_lower",
                CubeListBuilder.create().texOffs(50, 34).addBox(-1.25F, -0.5F, -1.25F, 2.5F, 5.0F, 2.5F),
                PartPose.offsetAndRotation(0.0F, 5.0F, 0.0F, 0.6527F, 0.0F, 0.0F));
        rightFrontLower.addOrReplaceChild("right_front_foot",
                CubeListBuilder.create().texOffs(99, 34).addBox(-1.5F, 0.0F, -2.1F, 3.0F, 1.5F, 3.5F),
                PartPose.offsetAndRotation(0.0F, 4.5F, 0.0F, -0.3442F, 0.0F, 0.0F));

        return mesh;
    }

    /**
     * The private constructor keeps this static-only class from being instantiated.
     */
    private MuskOxMesh() {}
}
