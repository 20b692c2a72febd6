/*
 * Builds a fresh lynx part tree on every call to create, with no fields or shared state, so each
 * call returns an independent MeshDefinition. Every part hangs from the body through
 * addOrReplaceChild, and each pose offset is measured from the parent's pivot in the parent's
 * rotated frame. Rotations are in radians and add down each chain where only x is turned, which is
 * how the leg angles below come out. The texture offsets tile the boxes edge to edge on one 64 by
 * 64 sheet.
 */
package com.weltatix.primitivecraft.client.model;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Lynx mesh for LynxModel: body, neck, head (jaw, tufted ears), a short bobbed tail and three-part
 * legs named after the LynxGait legs. Z- is forward.
 */
public final class LynxMesh {
    /**
     * The sheet the callers pass to LayerDefinition.create; every texOffs below keeps its box's
     * unwrapped UVs inside it.
     */
    public static final int TEXTURE_WIDTH = 64;
    /**
     * A box of size w, h, d unwraps to a 2(w+d) by d+h patch at its texOffs. For example, the
     * chest at (0, 0) fills u 0–22 and v 0–11, which is why the hips start at u 22 and the skull
     * at v 11. The lowest rows used here start at v 18.
     */
    public static final int TEXTURE_HEIGHT = 64;

    /**
     * LynxModel looks up every named part; its kitten layer is this mesh scaled by
     * LynxGait.SPEC.youngScale().
     */
    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Body pivot at the LynxGait rest y 14.5; the hips sit just under the body box.
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create()
                        // chest
                        .texOffs(0, 0).addBox(-2.5F, -2.5F, -5.5F, 5.0F, 5.0F, 6.0F)
                        // hips
                        .texOffs(22, 0).addBox(-2.0F, -2.5F, 0.5F, 4.0F, 4.5F, 5.5F),
                PartPose.offsetAndRotation(0.0F, 14.5F, 0.0F, 0.0F, 0.0F, 0.0F));
        // The neck pivot is 1 up and 5 forward of the body pivot, 0.5 behind the chest's front
        // face at z -5.5. Its 0.3 pitch is undone by the head's -0.3, so the head sits level in
        // body space at rest.
        PartDefinition neck = body.addOrReplaceChild("neck",
                CubeListBuilder.create().texOffs(29, 11).addBox(-1.5F, -1.5F, -2.5F, 3.0F, 3.0F, 3.0F),
                PartPose.offsetAndRotation(0.0F, -1.0F, -5.0F, 0.3F, 0.0F, 0.0F));
        // The skull runs y -2 to 1.5 and z -3 to 0.5. The muzzle box starts at z -3, right at the
        // skull's front face, and the jaw and ear pivots below sit on the skull's bottom and top
        // faces.
        PartDefinition head = neck.addOrReplaceChild("head",
                CubeListBuilder.create()
                        // skull
                        .texOffs(0, 11).addBox(-2.0F, -2.0F, -3.0F, 4.0F, 3.5F, 3.5F)
                        // muzzle
                        .texOffs(36, 18).addBox(-1.0F, -0.5F, -4.0F, 2.0F, 1.5F, 1.0F),
                PartPose.offsetAndRotation(0.0F, -0.5F, -2.5F, -0.3F, 0.0F, 0.0F));
        // The jaw pivot lies on the skull's underside at y 1.5. Its box hangs 0.5 below that and
        // spans z -4 to -2.5 beneath the muzzle, so turning it about x swings it away from the
        // skull.
        head.addOrReplaceChild("jaw",
                CubeListBuilder.create().texOffs(50, 18).addBox(-1.0F, 0.0F, -1.5F, 2.0F, 0.5F, 1.5F),
                PartPose.offsetAndRotation(0.0F, 1.5F, -2.5F, 0.0F, 0.0F, 0.0F));
        // The ears stand on the skull top at y -2, 1.3 either side of centre and inside the
        // skull's half-width of 2. The right ear negates both x and roll (0.15 against -0.15), so
        // the pair stays mirror-symmetric.
        head.addOrReplaceChild("left_ear",
                CubeListBuilder.create()
                        // ear with its tuft
                        .texOffs(42, 18).addBox(-0.5F, -2.0F, -0.5F, 1.0F, 2.0F, 1.0F),
                PartPose.offsetAndRotation(1.3F, -2.0F, -1.0F, 0.0F, 0.0F, 0.15F));
        head.addOrReplaceChild("right_ear",
                CubeListBuilder.create()
                        // ear with its tuft
                        .texOffs(46, 18).addBox(-0.5F, -2.0F, -0.5F, 1.0F, 2.0F, 1.0F),
                PartPose.offsetAndRotation(-1.3F, -2.0F, -1.0F, 0.0F, 0.0F, -0.15F));
        // The tail pivot is 2 above the body pivot and 0.5 inside the hips' back face at z 6. The
        // box hangs 3 down from it, and the 0.9 pitch swings it away from vertical.
        body.addOrReplaceChild("tail",
                CubeListBuilder.create().texOffs(0, 18).addBox(-0.5F, 0.0F, -0.5F, 1.0F, 3.0F, 1.0F),
                PartPose.offsetAndRotation(0.0F, -2.0F, 5.5F, 0.9F, 0.0F, 0.0F));
        // Each leg chains upper, lower and foot. The lower pivots at 4.5, the upper box's end, and
        // starts 0.5 above it so the joint overlaps. The hind pitches sum to zero (0.5638 - 1.2088
        // + 0.645), so the foot box lies level. Height traced from the body: 14.5 + 1.5 = 16, then
        // + 4.5·cos 0.5638 ≈ 3.80, then + 4·cos 0.645 ≈ 3.20, which puts the foot pivot at about y
        // 23.0 and its 0.8-high sole near 23.8.
        PartDefinition leftHindUpper = body.addOrReplaceChild("left_hind_upper",
                CubeListBuilder.create().texOffs(41, 0).addBox(-0.8F, -1.0F, -0.8F, 1.6F, 5.5F, 1.6F),
                PartPose.offsetAndRotation(1.5F, 1.5F, 4.5F, 0.5638F, 0.0F, 0.0F));
        PartDefinition leftHindLower = leftHindUpper.addOrReplaceChild("left_hind_lower",
                CubeListBuilder.create().texOffs(41, 11).addBox(-0.6F, -0.5F, -0.6F, 1.2F, 4.5F, 1.2F),
                PartPose.offsetAndRotation(0.0F, 4.5F, 0.0F, -1.2088F, 0.0F, 0.0F));
        leftHindLower.addOrReplaceChild("left_hind_foot",
                CubeListBuilder.create().texOffs(4, 18).addBox(-0.8F, 0.0F, -1.2F, 1.6F, 0.8F, 2.0F),
                PartPose.offsetAndRotation(0.0F, 4.0F, 0.0F, 0.645F, 0.0F, 0.0F));
        // The front pitches also sum to zero (-0.4851 + 1.0472 - 0.5621). Starting from y 16.5,
        // the upper adds 4·cos 0.4851 ≈ 3.54 and the lower adds 3.5·cos 0.5621 ≈ 2.96. That lands
        // the foot pivot at about 23.0, level with the hind foot, so changing one leg's length or
        // angle means re-tracing the other.
        PartDefinition leftFrontUpper = body.addOrReplaceChild("left_front_upper",
                CubeListBuilder.create().texOffs(15, 11).addBox(-0.8F, -1.0F, -0.8F, 1.6F, 5.0F, 1.6F),
                PartPose.offsetAndRotation(1.6F, 2.0F, -4.0F, -0.4851F, 0.0F, 0.0F));
        PartDefinition leftFrontLower = leftFrontUpper.addOrReplaceChild("left_front_lower",
                CubeListBuilder.create().texOffs(46, 11).addBox(-0.6F, -0.5F, -0.6F, 1.2F, 4.0F, 1.2F),
                PartPose.offsetAndRotation(0.0F, 4.0F, 0.0F, 1.0472F, 0.0F, 0.0F));
        leftFrontLower.addOrReplaceChild("left_front_foot",
                CubeListBuilder.create().texOffs(12, 18).addBox(-0.8F, 0.0F, -1.2F, 1.6F, 0.8F, 2.0F),
                PartPose.offsetAndRotation(0.0F, 3.5F, 0.0F, -0.5621F, 0.0F, 0.0F));
        // The right legs repeat the left ones with x negated and the same sizes and rotations;
        // only the texOffs differ, so any edit to one side has to be copied to the other.
        PartDefinition rightHindUpper = body.addOrReplaceChild("right_hind_upper",
                CubeListBuilder.create().texOffs(48, 0).addBox(-0.8F, -1.0F, -0.8F, 1.6F, 5.5F, 1.6F),
                PartPose.offsetAndRotation(-1.5F, 1.5F, 4.5F, 0.5638F, 0.0F, 0.0F));
        PartDefinition rightHindLower = rightHindUpper.addOrReplaceChild("right_hind_lower",
                CubeListBuilder.create().texOffs(51, 11).addBox(-0.6F, -0.5F, -0.6F, 1.2F, 4.5F, 1.2F),
                PartPose.offsetAndRotation(0.0F, 4.5F, 0.0F, -1.2088F, 0.0F, 0.0F));
        rightHindLower.addOrReplaceChild("right_hind_foot",
                CubeListBuilder.create().texOffs(20, 18).addBox(-0.8F, 0.0F, -1.2F, 1.6F, 0.8F, 2.0F),
                PartPose.offsetAndRotation(0.0F, 4.0F, 0.0F, 0.645F, 0.0F, 0.0F));
        PartDefinition rightFrontUpper = body.addOrReplaceChild("right_front_upper",
                CubeListBuilder.create().texOffs(22, 11).addBox(-0.8F, -1.0F, -0.8F, 1.6F, 5.0F, 1.6F),
                PartPose.offsetAndRotation(-1.6F, 2.0F, -4.0F, -0.4851F, 0.0F, 0.0F));
        PartDefinition rightFrontLower = rightFrontUpper.addOrReplaceChild("right_front_lower",
                CubeListBuilder.create().texOffs(56, 11).addBox(-0.6F, -0.5F, -0.6F, 1.2F, 4.0F, 1.2F),
                PartPose.offsetAndRotation(0.0F, 4.0F, 0.0F, 1.0472F, 0.0F, 0.0F));
        rightFrontLower.addOrReplaceChild("right_front_foot",
                CubeListBuilder.create().texOffs(28, 18).addBox(-0.8F, 0.0F, -1.2F, 1.6F, 0.8F, 2.0F),
                PartPose.offsetAndRotation(0.0F, 3.5F, 0.0F, -0.5621F, 0.0F, 0.0F));

        // The caller owns the returned mesh; nothing here keeps a reference to it.
        return mesh;
    }

    /**
     * The class has only static members, and the private constructor keeps it from being
     * instantiated.
     */
    private LynxMesh() {}
}
