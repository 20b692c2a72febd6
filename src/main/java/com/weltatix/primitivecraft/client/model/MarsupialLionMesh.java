/*
 * Builds a new marsupial lion part tree on each call to create, using only locals, so repeated
 * calls give independent meshes. The body carries the neck, head, tail and four legs. The head
 * carries the jaw and ears, and the tail ends in a tip. Child pose offsets are measured from the
 * parent's pivot in its turned frame, and x-only rotations add down a chain. Box texOffs are
 * packed edge to edge on a 128 by 64 sheet.
 */
package com.weltatix.primitivecraft.client.model;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Marsupial lion mesh. Z- is forward. Part tree: body, neck, head (jaw, ears), a two-part tail and
 * three-part legs named after the MarsupialLionGait legs.
 */
public final class MarsupialLionMesh {
    /**
     * The sheet the callers pass to LayerDefinition.create; every texOffs below keeps its box's
     * unwrapped UVs inside it.
     */
    public static final int TEXTURE_WIDTH = 128;
    /**
     * The texture width is 128 because the top row runs wide: the chest's 2(7+8) = 30-wide patch,
     * the loins' 26 from u 30, the skull's 18 from u 56, then the upper legs. The neck at u 110
     * reaches u 126.
     */
    public static final int TEXTURE_HEIGHT = 64;

    /**
     * The method assembles the parts in parent-before-child order, since each addOrReplaceChild
     * call needs the parent PartDefinition returned by an earlier call.
     */
    public static MeshDefinition create() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Body pivot at the MarsupialLionGait rest y 12; the hips at y 2.5 to 3 lie in the lower
        // flank.
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create()
                        // deep chest
                        .texOffs(0, 0).addBox(-3.5F, -3.5F, -7.0F, 7.0F, 7.0F, 8.0F)
                        // loins
                        .texOffs(30, 0).addBox(-3.0F, -3.0F, 1.0F, 6.0F, 6.0F, 7.0F),
                PartPose.offsetAndRotation(0.0F, 12.0F, 0.0F, 0.0F, 0.0F, 0.0F));
        // The neck pivot is 1.5 up and 0.5 behind the chest's front face at z -7. Its 0.3 pitch is
        // cancelled by the head's -0.3, leaving the head level in body space.
        PartDefinition neck = body.addOrReplaceChild("neck",
                CubeListBuilder.create().texOffs(110, 0).addBox(-2.0F, -2.0F, -3.5F, 4.0F, 4.0F, 4.0F),
                PartPose.offsetAndRotation(0.0F, -1.5F, -6.5F, 0.3F, 0.0F, 0.0F));
        // The head pivot is at the neck box's z -3. The skull runs z -4 to 0, and the muzzle
        // continues from z -4 to -6.
        PartDefinition head = neck.addOrReplaceChild("head",
                CubeListBuilder.create()
                        // broad skull
                        .texOffs(56, 0).addBox(-2.5F, -2.5F, -4.0F, 5.0F, 4.5F, 4.0F)
                        // short muzzle
                        .texOffs(40, 15).addBox(-1.5F, -1.0F, -6.0F, 3.0F, 2.5F, 2.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, -3.0F, -0.3F, 0.0F, 0.0F));
        // The jaw pivot is 1.5 below the head pivot, inside the skull, which spans y -2.5 to 2.
        // Its 3-deep box reaches z -3 to 0 under the front of the skull, so an x turn at this
        // pivot drops it.
        head.addOrReplaceChild("jaw",
                CubeListBuilder.create().texOffs(54, 15).addBox(-1.5F, 0.0F, -3.0F, 3.0F, 1.0F, 3.0F),
                PartPose.offsetAndRotation(0.0F, 1.5F, -3.0F, 0.0F, 0.0F, 0.0F));
        // The ears sit on the skull's top face at y -2.5, 1.8 out from centre against the skull
        // half-width of 2.5. The right ear negates x and its 0.25 roll.
        head.addOrReplaceChild("left_ear",
                CubeListBuilder.create().texOffs(106, 15).addBox(-0.5F, -1.5F, -0.5F, 1.0F, 1.5F, 1.0F),
                PartPose.offsetAndRotation(1.8F, -2.5F, -1.0F, 0.0F, 0.0F, 0.25F));
        head.addOrReplaceChild("right_ear",
                CubeListBuilder.create().texOffs(110, 15).addBox(-0.5F, -1.5F, -0.5F, 1.0F, 1.5F, 1.0F),
                PartPose.offsetAndRotation(-1.8F, -2.5F, -1.0F, 0.0F, 0.0F, -0.25F));
        // The tail pivot is 0.5 inside the loins' back face at z 8. The 5-long box hangs from it,
        // pitched 0.7.
        PartDefinition tail = body.addOrReplaceChild("tail",
                CubeListBuilder.create().texOffs(16, 15).addBox(-1.0F, 0.0F, -1.0F, 2.0F, 5.0F, 2.0F),
                PartPose.offsetAndRotation(0.0F, -2.0F, 7.5F, 0.7F, 0.0F, 0.0F));
        // The tip's pivot is 0.5 short of the tail box's end at 5, so the two boxes overlap at the
        // joint. Its own 0.2 pitch adds to the tail's, giving 0.9 in body space.
        tail.addOrReplaceChild("tail_tip",
                CubeListBuilder.create().texOffs(50, 15).addBox(-0.5F, 0.0F, -0.5F, 1.0F, 4.0F, 1.0F),
                PartPose.offsetAndRotation(0.0F, 4.5F, 0.0F, 0.2F, 0.0F, 0.0F));
        // The legs chain upper, lower and foot, each child pivoting at its parent box's far end.
        // The hind pitches sum to about zero (0.665 - 1.411 + 0.7461 ≈ 0.0001), so the foot stays
        // level. From y 14.5, adding 5.5·cos 0.665 ≈ 4.33 and 5·cos 0.746 ≈ 3.67 puts the foot
        // pivot at about 22.5, with the sole 1 lower.
        PartDefinition leftHindUpper = body.addOrReplaceChild("left_hind_upper",
                CubeListBuilder.create().texOffs(74, 0).addBox(-1.1F, -1.0F, -1.1F, 2.2F, 6.5F, 2.2F),
                PartPose.offsetAndRotation(2.5F, 2.5F, 6.0F, 0.665F, 0.0F, 0.0F));
        PartDefinition leftHindLower = leftHindUpper.addOrReplaceChild("left_hind_lower",
                CubeListBuilder.create().texOffs(0, 15).addBox(-0.9F, -0.5F, -0.9F, 1.8F, 5.5F, 1.8F),
                PartPose.offsetAndRotation(0.0F, 5.5F, 0.0F, -1.411F, 0.0F, 0.0F));
        leftHindLower.addOrReplaceChild("left_hind_foot",
                CubeListBuilder.create().texOffs(66, 15).addBox(-1.1F, 0.0F, -1.5F, 2.2F, 1.0F, 2.5F),
                PartPose.offsetAndRotation(0.0F, 5.0F, 0.0F, 0.7461F, 0.0F, 0.0F));
        // The front pitches sum to zero as well (-0.6209 + 1.3238 - 0.7029). From y 15, adding
        // 5·cos 0.6209 ≈ 4.07 and 4.5·cos 0.7029 ≈ 3.43 reaches 22.5 again, matching the hind
        // foot.
        PartDefinition leftFrontUpper = body.addOrReplaceChild("left_front_upper",
                CubeListBuilder.create().texOffs(83, 0).addBox(-1.1F, -1.0F, -1.1F, 2.2F, 6.0F, 2.2F),
                PartPose.offsetAndRotation(2.5F, 3.0F, -5.0F, -0.6209F, 0.0F, 0.0F));
        PartDefinition leftFrontLower = leftFrontUpper.addOrReplaceChild("left_front_lower",
                CubeListBuilder.create().texOffs(24, 15).addBox(-0.9F, -0.5F, -0.9F, 1.8F, 5.0F, 1.8F),
                PartPose.offsetAndRotation(0.0F, 5.0F, 0.0F, 1.3238F, 0.0F, 0.0F));
        leftFrontLower.addOrReplaceChild("left_front_foot",
                CubeListBuilder.create().texOffs(76, 15).addBox(-1.1F, 0.0F, -1.5F, 2.2F, 1.0F, 2.5F),
                PartPose.offsetAndRotation(0.0F, 4.5F, 0.0F, -0.7029F, 0.0F, 0.0F));
        // The right side mirrors the left in x only; box sizes and rotations are identical, and
        // only the texOffs change.
        PartDefinition rightHindUpper = body.addOrReplaceChild("right_hind_upper",
                CubeListBuilder.create().texOffs(92, 0).addBox(-1.1F, -1.0F, -1.1F, 2.2F, 6.5F, 2.2F),
                PartPose.offsetAndRotation(-2.5F, 2.5F, 6.0F, 0.665F, 0.0F, 0.0F));
        PartDefinition rightHindLower = rightHindUpper.addOrReplaceChild("right_hind_lower",
                CubeListBuilder.create().texOffs(8, 15).addBox(-0.9F, -0.5F, -0.9F, 1.8F, 5.5F, 1.8F),
                PartPose.offsetAndRotation(0.0F, 5.5F, 0.0F, -1.411F, 0.0F, 0.0F));
        rightHindLower.addOrReplaceChild("right_hind_foot",
                CubeListBuilder.create().texOffs(86, 15).addBox(-1.1F, 0.0F, -1.5F, 2.2F, 1.0F, 2.5F),
                PartPose.offsetAndRotation(0.0F, 5.0F, 0.0F, 0.7461F, 0.0F, 0.0F));
        PartDefinition rightFrontUpper = body.addOrReplaceChild("right_front_upper",
                CubeListBuilder.create().texOffs(101, 0).addBox(-1.1F, -1.0F, -1.1F, 2.2F, 6.0F, 2.2F),
                PartPose.offsetAndRotation(-2.5F, 3.0F, -5.0F, -0.6209F, 0.0F, 0.0F));
        PartDefinition rightFrontLower = rightFrontUpper.addOrReplaceChild("right_front_lower",
                CubeListBuilder.create().texOffs(32, 15).addBox(-0.9F, -0.5F, -0.9F, 1.8F, 5.0F, 1.8F),
                PartPose.offsetAndRotation(0.0F, 5.0F, 0.0F, 1.3238F, 0.0F, 0.0F));
        rightFrontLower.addOrReplaceChild("right_front_foot",
                CubeListBuilder.create().texOffs(96, 15).addBox(-1.1F, 0.0F, -1.5F, 2.2F, 1.0F, 2.5F),
                PartPose.offsetAndRotation(0.0F, 4.5F, 0.0F, -0.7029F, 0.0F, 0.0F));

        return mesh;
    }

    /**
     * The private constructor keeps this static-only class from being instantiated.
     */
    private MarsupialLionMesh() {}
}
